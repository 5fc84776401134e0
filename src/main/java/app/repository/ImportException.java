/*
 * Checked exception that carries a code string alongside its message; getMessage returns the
 * stored message field.
 */
package app.repository;

public final class ImportException extends Exception {
    public final String code;
    public final String message;

    public ImportException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
