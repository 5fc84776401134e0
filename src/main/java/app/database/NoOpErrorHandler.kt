/*
 * The corruption handler given to SQLCipher when a file is only opened to verify its key: it does
 * nothing, so a corrupt file surfaces as the open's exception instead of being deleted.
 */
package app.database

import android.database.sqlite.SQLiteException
import net.zetetic.database.DatabaseErrorHandler
import net.zetetic.database.sqlcipher.SQLiteDatabase

internal class NoOpErrorHandler : DatabaseErrorHandler {
    override fun onCorruption(db: SQLiteDatabase, exception: SQLiteException) {}
}
