/*
 * IllegalStateException whose fixed message asks the user to retry authentication later.
 */
package app.auth2;

public final class ServiceUnavailableException extends IllegalStateException {

    public ServiceUnavailableException() {
        super("Authentication service temporarily unavailable. Please try again.");
    }
}
