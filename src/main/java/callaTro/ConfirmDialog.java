/*
 * Yes/no confirmation screen: a form holding the message plus a positive and a negative command.
 * Choosing the positive command dismisses with result 0 and the negative one with result 1,
 * through BaseDialog. Null labels and a null message get defaults when the dialog is constructed.
 */
package callaTro;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ConfirmDialog extends BaseDialog implements CommandListener {
    protected Command yesCommand;
    protected Command noCommand;
    protected Form form;
    
    /**
     * Creates a confirmation dialog with the default labels and no title.
     */
    public ConfirmDialog(Display display, String message) {
        this(display, message, null, null, null);
    }

    public ConfirmDialog(Display display, String message, String title, 
            String yesLabel, String noLabel) {
        super(display);
        
        // Defaults are "Yes", "No" and an empty message. A null title is passed on unchanged to
        // the form.
        if (yesLabel == null)
            yesLabel = "Yes";
        if (noLabel == null)
            noLabel = "No";
        if (message == null)
            message = "";
        
        // The OK and CANCEL command types let the device put the commands on its usual accept and
        // reject keys.
        yesCommand = new Command(yesLabel, Command.OK, 1);
        noCommand = new Command(noLabel, Command.CANCEL, 1);
        
        form = new Form(title);
        form.setCommandListener(this);
        form.addCommand(yesCommand);
        form.addCommand(noCommand);
        form.append(message);
        
    }

    /**
     * Commands are matched by identity, so any other command on this form is ignored here.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == yesCommand)
            dismiss(0);
        else if (cmd == noCommand)
            dismiss(1);
    }

    protected Displayable getDisplayable() {
        return form;
    }
}
