/*
 * Base for modal-style screens. show() remembers whatever is on screen and replaces it with the
 * subclass's displayable. dismiss() restores that earlier screen and then passes an integer result
 * to the registered listener. Subclasses supply the displayable and call dismiss from their own
 * command handlers.
 */
package callaTro;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class BaseDialog {
    protected Display display;
    /**
     * The displayable before the dialog is called.
     * It will be saved and set Display currentDisplayable when dialog dismissed.
     */
    protected Displayable previous;
    protected ResultListener listener;

    protected BaseDialog(Display display) {
        this.display = display;
    }
    
    protected abstract Displayable getDisplayable();

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    
    public void show() {
        Displayable current = display.getCurrent();
        Displayable displayable = getDisplayable();
        // Calling show() while the dialog is already current leaves previous untouched, so the
        // dialog never becomes its own return screen.
        if (current != displayable) {
            previous = current;
            display.setCurrent(displayable);
        }
    }
    
    public void dismiss(int result) {
        // dialog is not shown
        if (display.getCurrent() != getDisplayable())
            return;
        
        // With no saved screen, an empty untitled form is shown so the display still leaves the
        // dialog.
        if (previous != null)
            display.setCurrent(previous);
        else
            display.setCurrent(new Form(""));
        
        // The listener runs after the screen switch, so any screen it sets becomes the final
        // current one.
        if (listener != null) {
            listener.onResult(this, result);
        }
    }
}
