/*
 * Callback through which a dialog reports the result code of the command that closed it, together
 * with the dialog itself.
 */
package callaTro;

public interface ResultListener {
    void onResult(BaseDialog source, int result);
}
