/*
 * Raised when the emailed verification code is wrong or has expired; the verification step then
 * keeps the code dialog open with the error (app.auth.completeVerification).
 */
package app.auth2;

public final class InvalidVerificationCodeException extends IllegalArgumentException {

    public InvalidVerificationCodeException(String message) {
        super(message);
    }
}
