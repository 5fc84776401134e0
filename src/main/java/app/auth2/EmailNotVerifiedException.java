/*
 * IllegalStateException carrying a fixed message that asks for email verification before a trial.
 */
package app.auth2;

public final class EmailNotVerifiedException extends IllegalStateException {

    public EmailNotVerifiedException() {
        super("Please verify your email before starting the trial.");
    }
}
