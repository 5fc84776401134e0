/*
 * Adapts either a DatabaseHandle or a SqliteTransactionScope to the connection and query
 * interfaces. The kind code fixed at construction picks which type the target is cast to on every
 * call.
 */
package db;

import app.db.SqliteTransactionScope;
import app.sqlite.SqlConnection;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import androidx.room.PooledConnection;

public final class DbHolder implements ConnectionSource, PooledConnection
{
    public final int kind;
    public final Object target;

    /**
     * Kind 0 requires a DatabaseHandle target; any other kind requires a SqliteTransactionScope,
     * or the casts below throw ClassCastException.
     */
    public DbHolder(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final SqlConnection getConnection()
    {
        return (this.kind) == (0) ? ((DatabaseHandle) this.target).connection : ((SqliteTransactionScope)
                this.target).connection;
    }

    @Override
    public final Object usePrepared(String sql, Function1 block, ContinuationImpl continuation)
    {
        // Arguments pass through unchanged, so suspension and the result come entirely from the
        // wrapped object.
        return (this.kind) == (0) ? ((DatabaseHandle) this.target).query(sql, block, continuation) :
                ((SqliteTransactionScope) this.target).query(sql, block, continuation);
    }

}
