/*
 * Single shared instance of SchemaMigrations that adds no members of its own.
 */
package app.database;

public final class DefaultInstance extends SchemaMigrations {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
