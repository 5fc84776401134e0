/*
 * Runs several SQL statements on a database in the given order; the migrations use it for groups
 * of CREATE TABLE and CREATE INDEX statements.
 */
package app.common

import androidx.sqlite.db.SupportSQLiteDatabase

fun SupportSQLiteDatabase.executeAll(vararg statements: String) {
    for (sql in statements) execSQL(sql)
}
