/*
 * Wraps an SQLCipher helper that is built only when a database is first requested. Requesting one
 * runs the caller's check, resolves the passphrase, and then builds and caches the real helper.
 * Settings made before that moment are stored and replayed onto it.
 */
package app.database

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * A [SupportSQLiteOpenHelper] that defers resolving the SQLCipher passphrase
 * (and opening the encrypted database) until the first writable open.
 *
 * beforeOpen runs first (so the caller can pre-validate) and may throw to
 * abort the open. The real helper is created once and cached.
 */
internal class LazyEncryptedOpenHelper(
    private val configuration: SupportSQLiteOpenHelper.Configuration,
    private val beforeOpen: () -> Unit,
    private val resolvePassphrase: () -> ByteArray,
) : SupportSQLiteOpenHelper {

    /**
     * Guards both delegate and walEnabled.
     */
    private val lock = Any()
    private var delegate: SupportSQLiteOpenHelper? = null
    /**
     * Null means WAL was never set, so the real helper keeps its own default.
     */
    private var walEnabled: Boolean? = null

    override val databaseName: String?
        get() = configuration.name

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        synchronized(lock) {
            walEnabled = enabled
            delegate?.setWriteAheadLoggingEnabled(enabled)
        }
    }

    override val writableDatabase: SupportSQLiteDatabase
        get() {
            val helper: SupportSQLiteOpenHelper
            synchronized(lock) {
                // If beforeOpen or resolvePassphrase throws, delegate stays null and the next
                // access tries again.
                var current = delegate
                if (current == null) {
                    beforeOpen()
                    val passphrase = resolvePassphrase()
                    current = SupportOpenHelperFactory(passphrase).create(configuration)
                    walEnabled?.let { current.setWriteAheadLoggingEnabled(it) }
                    delegate = current
                }
                helper = current
            }
            // This runs after the lock is released, so the lock covers only creating the helper,
            // not opening the database.
            return helper.writableDatabase
        }

    /**
     * Reads go through the writable path, so they also trigger the lazy open.
     */
    override val readableDatabase: SupportSQLiteDatabase
        get() = writableDatabase

    override fun close() {
        // If nothing was ever opened, this does nothing. delegate is not cleared, so a later
        // access reuses the same helper without resolving the passphrase again.
        synchronized(lock) { delegate }?.close()
    }
}
