/*
 * When invoked, opens a connection for the stored SQL through the database. The type code chosen
 * at construction decides whether that connection is made read-only before it is returned.
 */
package db;

import app.receivers.TablePreferences;
import app.sqlite.SqlConnection;
import kotlin.jvm.functions.Function0;
import androidx.sqlite.SQLite;

public final class QueryCallable implements Function0
{
    public final int type;
    public final TablePreferences database;
    public final String sql;
    public QueryCallable(TablePreferences database, String sql, int type)
    {
        this.type = type;
        this.database = database;
        this.sql = sql;
    }
    @Override
    public final Object invoke()
    {
        // Only type 0 takes the read-only path; every other value opens a plain connection.
        return (type) == (0)? readOnlyQuery():query();
    }
    public SqlConnection readOnlyQuery()
    {
        SqlConnection connections = database.open(sql);
        SQLite.execSQL(connections, "PRAGMA query_only = 1");
        return connections;
    }

    public SqlConnection query()
    {
        return database.open(sql);
    }
}
