/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:sqlcipher-android), whose native library
 * does not load on the JVM. It hands every call on to the framework SQLite WITHOUT encryption: the
 * key is accepted and ignored. Only the members the app calls.
 */
package net.zetetic.database.sqlcipher

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import net.zetetic.database.DatabaseErrorHandler
import java.io.File
import android.database.sqlite.SQLiteDatabase as FrameworkDatabase

class SQLiteDatabase private constructor(private val db: FrameworkDatabase) : AutoCloseable {
    fun beginTransaction() = db.beginTransaction()
    fun setTransactionSuccessful() = db.setTransactionSuccessful()
    fun endTransaction() = db.endTransaction()
    fun execSQL(sql: String) = db.execSQL(sql)
    fun compileStatement(sql: String): SQLiteStatement = db.compileStatement(sql)
    fun rawQuery(sql: String, args: Array<String>?): Cursor = db.rawQuery(sql, args)
    override fun close() = db.close()

    companion object {
        const val OPEN_READWRITE = FrameworkDatabase.OPEN_READWRITE

        @JvmStatic
        fun openOrCreateDatabase(file: File, password: String, factory: FrameworkDatabase.CursorFactory?, errorHandler: DatabaseErrorHandler?): SQLiteDatabase =
            SQLiteDatabase(FrameworkDatabase.openOrCreateDatabase(file, factory))

        @JvmStatic
        fun openDatabase(path: String, password: ByteArray, factory: FrameworkDatabase.CursorFactory?, flags: Int, errorHandler: DatabaseErrorHandler?, hook: Any?): SQLiteDatabase =
            SQLiteDatabase(FrameworkDatabase.openDatabase(path, factory, flags))
    }
}
