/*
 * Names shared by the database security code: the private preferences file that holds the sealed
 * passphrase and the derived keys (DatabaseProvider opens the same file by name).
 */
package app.database

internal object AppConstants {
    const val PREF_DB_ENCRYPTION = "db_security"
}
