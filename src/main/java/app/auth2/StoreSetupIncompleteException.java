/*
 * Raised when the e-mail is verified but the shop's registration request could not be turned into
 * an active store; the message says what the user should do.
 */
package app.auth2;

public final class StoreSetupIncompleteException extends IllegalStateException {

    public StoreSetupIncompleteException(String message) {
        super(message);
    }
}
