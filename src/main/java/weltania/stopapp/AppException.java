/*
 * Unchecked exception for application errors, with an optional cause.
 */
package weltania.stopapp;

public class AppException extends RuntimeException {

    public AppException(String s) {
        super(s);
    }

    public AppException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
