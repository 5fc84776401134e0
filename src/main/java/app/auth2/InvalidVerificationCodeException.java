/*
 * Raised when the emailed verification code is wrong or has expired; the verification step then
 * shows the setup-incomplete dialog instead of the code dialog (app.auth.completeVerification).
 */
package app.auth2;

public final class InvalidVerificationCodeException extends IllegalArgumentException {

    public InvalidVerificationCodeException(String message) {
        super(message);
    }
}
