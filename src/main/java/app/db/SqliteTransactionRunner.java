/*
 * Runs a suspending block against the writable database of the SQLite open helper held in
 * databaseHolder.b, and closes that same helper on close.
 */
package app.db;

import androidx.room.coroutines.ConnectionPool;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.driver.SupportSQLiteDriver;

import java.io.IOException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class SqliteTransactionRunner implements ConnectionPool {
    public final SupportSQLiteDriver databaseHolder;

    public SqliteTransactionRunner(SupportSQLiteDriver databaseHolder) {
        this.databaseHolder = databaseHolder;
    }

    /**
     * Closes the helper that useConnection takes its database from.
     */
    @Override
    public final void close() throws IOException {
        ((SupportSQLiteOpenHelper) this.databaseHolder.b).close();
    }

    @Override
    public final Object useConnection(boolean readOnly, Function2 block, ContinuationImpl continuation) {
        SupportSQLiteDriver holder = this.databaseHolder;
        SupportSQLiteOpenHelper openHelper = (SupportSQLiteOpenHelper) holder.b;
        openHelper.getDatabaseName();
        // Each call wraps the writable database in a new scope and returns the block's result with
        // the caller's continuation.
        return block.invoke(new SqliteTransactionScope(new SqliteDatabaseWrapper(openHelper.getWritableDatabase())), continuation);
    }
}
