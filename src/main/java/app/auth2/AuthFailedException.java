/*
 * IllegalStateException for a rejected sign-in, carrying the message shown to the user.
 */
package app.auth2;

public final class AuthFailedException extends IllegalStateException {

    public AuthFailedException(String message) {
        super(message);
    }
}
