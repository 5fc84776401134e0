/*
 * Stand-in for SQLCipher's DatabaseErrorHandler (net.zetetic:sqlcipher-android), whose native
 * library does not load on the JVM. Only the member the app implements.
 */
package net.zetetic.database

import android.database.sqlite.SQLiteException
import net.zetetic.database.sqlcipher.SQLiteDatabase

interface DatabaseErrorHandler {
    fun onCorruption(db: SQLiteDatabase, exception: SQLiteException)
}
