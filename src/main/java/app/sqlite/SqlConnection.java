/*
 * Closable connection whose only job is turning SQL text into an SqlStatement.
 */
package app.sqlite;

public interface SqlConnection extends AutoCloseable {
    SqlStatement prepare(String sql);
}
