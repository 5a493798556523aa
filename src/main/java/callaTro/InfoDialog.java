/*
 * Single-button message screen: shows the message in a form and dismisses with result 0 when its
 * one command is chosen. Dismissing restores the screen that was current before show().
 */
package callaTro;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoDialog extends BaseDialog implements CommandListener {
    protected Command okCommand;
    protected Form form;

    public InfoDialog(Display display, String message) {
        this(display, message, null, null);
    }
    
    public InfoDialog(Display display, String message, String title, String okLabel) {
        super(display);

        // A null label falls back to "OK" and a null message to an empty string.
        if (okLabel == null)
            okLabel = "OK";
        if (message == null)
            message = "";
        
        okCommand = new Command(okLabel, Command.OK, 1);
        
        form = new Form(title);
        form.setCommandListener(this);
        form.addCommand(okCommand);
        form.append(message);
    }
    
    /**
     * Only this dialog's own command dismisses it, and 0 is the only result it reports.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand)
            dismiss(0);
    }

    protected Displayable getDisplayable() {
        return form;
    }
}
