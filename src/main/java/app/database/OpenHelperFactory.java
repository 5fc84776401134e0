/*
 * Produces a new LazyEncryptedOpenHelper for every configuration, handing both DatabaseProvider
 * callbacks through unchanged. The helper therefore decides when those providers are invoked.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class OpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    public final DatabaseProvider readProvider;
    public final DatabaseProvider writeProvider;

    public OpenHelperFactory(DatabaseProvider requestHandler, DatabaseProvider writeProvider) {
        this.readProvider = requestHandler;
        this.writeProvider = writeProvider;
    }

    @Override
    public final SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration core) {
        return new LazyEncryptedOpenHelper(core, readProvider, writeProvider);
    }
}
