/*
 * Closable prepared statement: bind double, long, null or text parameters by index, advance rows
 * with step, read typed column values and names, and reset it for reuse.
 */
package app.sqlite;

public interface SqlStatement extends AutoCloseable {
    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindText(int index, String value);

    int getColumnCount();

    String getColumnName(int index);

    boolean isNull(int index);

    void reset();

    long getLong(int index);

    String getText(int index);

    boolean step();

    double getDouble(int index);
}
