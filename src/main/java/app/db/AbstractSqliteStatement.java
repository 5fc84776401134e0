/*
 * Base for statements tied to one database and one SQL string. A closed flag must be checked
 * before each use.
 */
package app.db;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AbstractSqliteStatement implements SQLiteStatement {
    public final SupportSQLiteDatabase database;
    public final String sql;
    public boolean closed;

    public AbstractSqliteStatement(SupportSQLiteDatabase supportSQLiteDatabase, String str) {
        this.database = supportSQLiteDatabase;
        this.sql = str;
    }

    public final void checkNotClosed() {
        // Any use after closed is set stops here, before the database is touched.
        if (this.closed) {
            // 21 is SQLite's misuse error code
            SQLite.throwSQLiteException(21, "statement is closed");
            throw null;
        }
    }
}
