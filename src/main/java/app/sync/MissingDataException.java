package app.sync;

public final class MissingDataException extends IllegalStateException {
    public MissingDataException(String str) {
        super("Missing ".concat(str));
    }

    public MissingDataException(String str, int i) {
        super(str);
    }
}
