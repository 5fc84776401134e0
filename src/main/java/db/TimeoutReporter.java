/*
 * Builds a diagnostic for a failed reader or writer connection acquisition and raises it as an
 * SQLite busy error. The message names the kind that timed out and appends the state of both pools
 * held by the shared error handler.
 */
package db;

import android.database.SQLException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.sqlite.SQLite;

public final class TimeoutReporter implements Function0
{


    public final boolean isReader;
    public final NoOpErrorHandler pools;
    public TimeoutReporter(NoOpErrorHandler pools, boolean isReader)
    {
        this.pools = pools;
        this.isReader = isReader;
    }
    @Override
    public final Object invoke()
    {
        String type = this.isReader ? "reader" : "writer";
        StringBuilder msg = new StringBuilder();
        msg.append("Timed out attempting to acquire a " + type + " connection.");
        msg.append("\n\nWriter pool:\n");
        // Both dumps append to the same builder, writer pool first, so the message reads in that
        // order.
        pools.writerPool.dumpState(msg);
        msg.append("Reader pool:");
        msg.append('\n');
        pools.readerPool.dumpState(msg);
        String message = msg.toString();
        try
        {
            // 5 is SQLITE_BUSY
            SQLite.throwSQLiteException(5, message);
           throw null;
        } catch (SQLException e)
        {
            // An android SQLException raised by the call above is rethrown to the caller.
            throw e;
        }
    }


}
