/*
 * Supplies one of three database-security values depending on kind. Kind 0 opens the private
 * "db_security" SharedPreferences from the manager's context. Kind 1 runs ensureDatabaseReady for
 * its side effect and returns Unit. Every other kind fetches the key for "retail_pos.db".
 */
package app.database;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DatabaseProvider implements Function0 {
    public final int kind;
    public final DatabaseKeyManager holder;

    public DatabaseProvider(DatabaseKeyManager manager, int i) {
        this.kind = i;
        this.holder = manager;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = this.holder.getContext();
                return context.getSharedPreferences("db_security", Context.MODE_PRIVATE);
            case 1:
                this.holder.ensureDatabaseReady();
                return Unit.INSTANCE;
        }
        // Reached for any kind other than 0 or 1, so an unexpected kind still asks for the
        // database key.
        return this.holder.getDatabaseKey("retail_pos.db");
    }
}
