/*
 * Checked exception: methods that throw it must declare it, and the second constructor keeps a
 * cause.
 */
package renvivik.controleacesso.exceptions;

public class SeloException extends Exception {

    public SeloException(String message) {
        super(message);
    }
    public SeloException(String message, Throwable ex) {
        super(message, ex);
    }

}
