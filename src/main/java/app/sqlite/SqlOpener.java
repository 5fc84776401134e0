/*
 * Yields an SqlConnection for a path string; the connection is AutoCloseable, so close it after
 * use.
 */
package app.sqlite;

public interface SqlOpener {
    SqlConnection open(String path);
}
