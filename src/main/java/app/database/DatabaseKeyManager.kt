/*
 * Manages the secrets for one SQLCipher database and repairs its on-disk file set before use. A
 * random 32-byte passphrase is sealed with an Android Keystore AES-GCM key and kept in
 * SharedPreferences. getDatabaseKey builds on that passphrase, preferring a stored key indexed by
 * the file's first 16 bytes. Under a lock, ensureDatabaseReady resolves leftover backup,
 * encrypted-copy and sidecar files, then verifies or quarantines an encrypted file. It converts a
 * plaintext file through migratePlaintextToEncrypted, copyDatabase and copyTable. The
 * readyDatabases set and the keyDerivationStarted flag are the shared state that stop these steps
 * from repeating.
 */
package app.database

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import app.logging.AppLogger
import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * DatabaseKeyManager.kt
 *
 * Single source of truth for:
 *   - The device-unique database passphrase (stored encrypted in SharedPreferences
 *     via an Android Keystore AES-GCM key).
 *   - Per-database derived keys, stored bound to the first 16 bytes of the
 *     on-disk database file.
 *   - One-time migration of a pre-existing PLAINTEXT database to an encrypted
 *     one, and recovery of backups left by an interrupted migration.
 *   - Repair of interrupted database lifecycles on startup.
 *
 * ── Startup state machine ──────────────────────────────────────────────────
 * Interrupted migrations are repaired inside `ensureDatabaseReady()`, in order:
 *
 *   1. Incomplete quarantine completion  — no canonical DB but orphaned
 *      `-wal`/`-shm` sidecars ⇒ move them next to the latest
 *      `retail_pos.db.corrupted_keystore_<timestamp>` file, and halt if any remain.
 *   2. Verified backup cleanup           — BOTH canonical and plaintext backup
 *      exist ⇒ verify the canonical with the active key; on success delete the
 *      backup (and a leftover `.encrypted` copy), otherwise halt.
 *   3. Backup recovery & promotion       — NO canonical DB ⇒ promote a verified
 *      `.encrypted` copy, else restore the plaintext `.plaintext_backup`.
 *   4. Fresh database                    — still no canonical DB ⇒ halt if sidecars
 *      remain, otherwise let a fresh database be created.
 *
 * Plaintext backups are PRESERVED until their encrypted replacement has been
 * verified. Ambiguous states throw an [IllegalStateException] with a clear message.
 */
internal class DatabaseKeyManager(
    val context: Context,
    private val logger: AppLogger
) {

    // ── Passphrase storage (Android Keystore, AES-GCM) ─────────────────────

    private val prefs: SharedPreferences by lazy {
        // Created on first access. The sealed passphrase, the recovery flag and every derived-key
        // entry all live in this one preferences file.
        context.getSharedPreferences(AppConstants.PREF_DB_ENCRYPTION, Context.MODE_PRIVATE)
    }

    fun prefs(): SharedPreferences = prefs

    /**
     * Returns the base64-encoded device-unique database passphrase, creating it
     * on first use. On first use the passphrase is generated, encrypted with the
     * Keystore AES-GCM key, and persisted. The Keystore decrypt is tried up to
     * three times with backoff.
     */
    fun getPassphrase(): String {
        val prefs = prefs()
        // Only the sealed form is stored. Whether it exists decides between the decrypt path and
        // the first-use generation path below.
        val encrypted = prefs.getString("encrypted_passphrase", null)

        if (encrypted != null) {
            var lastErr: Throwable? = null
            // Three attempts, for example: fail, wait 100 ms, fail, wait 200 ms, fail, then give
            // up. No wait follows the third attempt.
            for (attempt in 1..3) {
                try {
                    val decrypted = decrypt(encrypted)
                    // A successful decrypt clears a recovery flag left by an earlier failed run.
                    // Reading it first avoids a preferences write when the flag is already false.
                    if (prefs().getBoolean("keystore_recovery_required", false)) {
                        prefs().edit { putBoolean("keystore_recovery_required", false) }
                    }
                    // The 32 raw bytes become a 44-character Base64 string. NO_WRAP keeps newlines
                    // out, so every call yields identical text and the database opens with the
                    // same passphrase.
                    return Base64.encodeToString(decrypted, Base64.NO_WRAP)
                } catch (t: Throwable) {
                    lastErr = t
                    logger.logWarning("DatabaseEncryption", "Keystore decryption attempt $attempt failed: ${t.message}", null)
                    if (attempt < 3) {
                        // The wait doubles each time: 100 × (1 shl 0) = 100 ms after attempt 1,
                        // and 100 × (1 shl 1) = 200 ms after attempt 2.
                        val backoff = 100L * (1 shl (attempt - 1))
                        try {
                            // An interrupted sleep only shortens the wait; the loop still goes on
                            // to the next attempt.
                            Thread.sleep(backoff)
                        } catch (ignored: InterruptedException) {
                            // Interrupted; proceed to the next attempt
                        }
                    }
                }
            }
            // The Keystore entry that decrypts the passphrase is unusable. Generating a
            // new passphrase here would not open the existing database, so fail closed
            // and flag that recovery is required.
            logger.logError(
                "DatabaseEncryption",
                "Keystore decryption permanently failed after 3 attempts: ${lastErr?.message}",
                lastErr
            )
            // The flag is written before throwing so it outlives this failure. Only a later
            // successful decrypt at the top of this method clears it.
            prefs().edit { putBoolean("keystore_recovery_required", true) }
            throw IllegalStateException("Keystore is unavailable or unable to decrypt database passphrase: ${lastErr?.message}", lastErr)
        }

        // First-use path, reached only when no sealed passphrase is stored. The random bytes are
        // sealed by encrypt, which creates the Keystore key if it is absent.
        val rawBytes = ByteArray(32)
        SecureRandom().nextBytes(rawBytes)
        val encoded = encrypt(rawBytes)
        // The sealed value and the cleared recovery flag go into one edit, so they are committed
        // together.
        prefs.edit {
            putString("encrypted_passphrase", encoded)
                .putBoolean("keystore_recovery_required", false)
        }
        return Base64.encodeToString(rawBytes, Base64.NO_WRAP)
    }

    // ── Per-database key derivation ────────────────────────────────────────

    /**
     * Retrieves the key for the database named [dbName].
     *
     * A stored derived key is looked up under a name built from the first 16 bytes
     * of the on-disk database file. When it is found and is 32 bytes long, the raw-key
     * literal built from it and the header is returned. Otherwise the passphrase bytes are
     * returned and a one-time background thread is started to derive and store a key.
     */
    fun getDatabaseKey(dbName: String): ByteArray {
        // The key material is the UTF-8 bytes of the Base64 text, not the raw 32 bytes, so 44
        // characters give 44 bytes. This call throws when the Keystore cannot unseal the
        // passphrase.
        val passphraseBytes = getPassphrase().toByteArray(Charsets.UTF_8)
        // Any failure while reading the header or finding or unsealing the stored key is logged
        // and treated as having no stored key.
        val currentKey = runCatching {
            val dbFile = context.getDatabasePath(dbName)
            val header = readFileHeader(dbFile)
            if (header != null) {
                // The entry name depends on the current header bytes, so a file whose first 16
                // bytes have changed finds no entry.
                val encodedKey: String? = prefs().getString(derivedKeyPrefName(dbName, header), null)
                if (encodedKey != null) {
                    val keyBytes = decrypt(encodedKey)
                    // A stored value that does not unseal to exactly 32 bytes is ignored, and the
                    // passphrase path is used instead.
                    if (keyBytes.size == 32) SqlCipherKeys.toRawKeyLiteral(keyBytes, header) else null
                } else null
            } else null
        }.getOrElse { t ->
            logger.logWarning(
                "DatabaseEncryption",
                "Stored database key unreadable; opening with the passphrase.",
                t
            )
            null
        }
        if (currentKey != null) {
            return currentKey
        }

        // No usable stored key: open with the passphrase now and derive the key in the
        // background (at most once per process) for later launches.
        if (keyDerivationStarted.compareAndSet(false, true)) {
            // compareAndSet lets only the first caller on this instance start the thread. Later
            // calls return the passphrase without retrying, even if the thread failed.
            Thread({
                // Every failure inside the thread is swallowed. The header is read again here, so
                // the entry is keyed to the file as it is when the thread runs; a file under 16
                // bytes stores nothing.
                runCatching {
                    readFileHeader(context.getDatabasePath(dbName))?.let { header ->
                        val derivedKey = SqlCipherKeys.deriveKey(passphraseBytes, header)
                        prefs().edit { putString(derivedKeyPrefName(dbName, header), encrypt(derivedKey)) }
                    }
                }
            }, "db-key-derivation").apply {
                // Minimum priority and daemon status keep this work from competing with startup or
                // holding the process open.
                priority = Thread.MIN_PRIORITY
                isDaemon = true
                start()
            }
        }
        // Returned while the derived key is still missing, so this launch opens the database with
        // the passphrase bytes.
        return passphraseBytes
    }

    /**
     * Never reset once set, so background derivation is attempted at most once for the life of
     * this instance.
     */
    private val keyDerivationStarted = AtomicBoolean(false)

    /** Database names whose startup checks have completed in this process. */
    private val readyDatabases = ConcurrentHashMap.newKeySet<String>()

    // ── Plaintext → encrypted migration ────────────────────────────────────

    /**
     * Returns true if [dbFile] exists, has at least 15 bytes, and does not start
     * with the plaintext `"SQLite format 3"` file signature.
     */
    private fun isEncryptedDatabase(dbFile: File): Boolean {
        // A missing file is reported as not encrypted, so callers check existence separately.
        if (!dbFile.exists()) return false
        val header = ByteArray(15)
        // A file shorter than 15 bytes, or a short read, also returns false, so such a file would
        // be sent to the plaintext migration path.
        FileInputStream(dbFile).use { stream ->
            if (stream.read(header) != 15) return false
        }
        // The standard SQLite header begins with these 15 ASCII characters. Any other leading
        // bytes count as encrypted.
        val plaintextHeader = "SQLite format 3".toByteArray(Charsets.ISO_8859_1)
        return !header.contentEquals(plaintextHeader)
    }

    /**
     * Migrates an existing plaintext database to an encrypted one in-place.
     *
     * Migration safety:
     *   * The encrypted copy is verified before the plaintext original is moved aside.
     *   * On verification failure the encrypted copy is deleted and the plaintext
     *     original is left untouched.
     *   * The plaintext backup is only removed after the promoted encrypted file is verified.
     */
    private fun migratePlaintextToEncrypted(dbFile: File) {
        logger.logInfo("DatabaseEncryption", "Encrypting existing plaintext database at rest.")
        // Opened read-write through the platform SQLite. It is closed in the finally below, before
        // any file is renamed.
        val plaintextDb = SQLiteDatabase.openDatabase(
            dbFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READWRITE
        )

        // A stale copy from an earlier interrupted run is discarded, so the copy starts from an
        // empty file.
        val encryptedPath = File(dbFile.parentFile, dbFile.name + ".encrypted")
        if (encryptedPath.exists()) encryptedPath.delete()

        // The SQLCipher copy is keyed with the passphrase text returned by getPassphrase.
        val encryptedDb = try {
            net.zetetic.database.sqlcipher.SQLiteDatabase.openOrCreateDatabase(
                encryptedPath,
                getPassphrase(),
                null,
                null
            )
        } catch (t: Throwable) {
            runCatching { plaintextDb.close() }
            throw t
        }

        try {
            // Copy schema and data from plaintext to encrypted
            copyDatabase(plaintextDb, encryptedDb)
        } finally {
            // Close failures are swallowed so the second close still runs and any copy exception
            // is the one that propagates.
            runCatching { plaintextDb.close() }
            runCatching { encryptedDb.close() }
        }

        // Verify the encrypted copy opens before promoting it; fall back to the
        // passphrase bytes when the database key cannot be read.
        val verifyKey = runCatching { getDatabaseKey(dbFile.name) }.getOrNull()
            ?: getPassphrase().toByteArray(Charsets.UTF_8)
        // Any outcome other than Ok, including a transient error, counts as a failed verification
        // here.
        val verify = openAndVerify(encryptedPath, verifyKey)
        if (verify !is VerifyOutcome.Ok) {
            // Only delete the encrypted copy; the plaintext original stays intact.
            encryptedPath.delete()
            throw IllegalStateException("Encrypted database copy failed verification; preserving plaintext database intact.")
        }

        // Create plaintext backup (only removed after encrypted is promoted & verified)
        val plaintextBackup = File(dbFile.parentFile, dbFile.name + ".plaintext_backup")
        // An older backup is replaced, because the current original is about to take its name.
        if (plaintextBackup.exists()) plaintextBackup.delete()

        // The plaintext file's sidecars are removed before the renames, so none are left under the
        // canonical name beside the encrypted file that takes it.
        deleteSidecarFiles(dbFile) // Clean up WAL/SHM

        // Rename original -> backup
        if (!dbFile.renameTo(plaintextBackup)) {
            // The original is still in place, so deleting the verified copy returns to the
            // starting state.
            encryptedPath.delete()
            throw IllegalStateException("Unable to backup existing plaintext database file.")
        }

        // Rename encrypted -> original
        if (!encryptedPath.renameTo(dbFile)) {
            // Restore backup if rename fails
            plaintextBackup.renameTo(dbFile)
            // The encrypted copy keeps its .encrypted name here. If renaming the backup back also
            // failed, step 3 of ensureDatabaseReady finds no canonical file and promotes that
            // verified copy on the next startup.
            throw IllegalStateException("Unable to move encrypted database into place.")
        }

        // Checked again with the same key after promotion. On failure the promoted file is deleted
        // and the backup renamed back, so the canonical name holds the plaintext again.
        if (openAndVerify(dbFile, verifyKey) !is VerifyOutcome.Ok) {
            logger.logDatabaseError("Promoted encrypted database failed verification; rolling back to plaintext backup.")
            dbFile.delete()
            plaintextBackup.renameTo(dbFile)
            throw IllegalStateException("Encrypted database failed post-promotion verification; restored plaintext database.")
        }

        // Reached only after both verifications pass, so the plaintext is the last thing deleted.
        deleteSidecarFiles(plaintextBackup)
        plaintextBackup.delete()
        logger.logInfo("DatabaseEncryption", "Database encryption migration completed and verified successfully.")
    }

    /**
     * Copies all user tables (schema + data), the other schema objects, and the
     * user version from [source] to [target]. Objects whose names start with
     * `android_` or `sqlite_` are skipped.
     */
    private fun copyDatabase(source: SQLiteDatabase, target: net.zetetic.database.sqlcipher.SQLiteDatabase) {
        // Read before copying and written last inside the transaction, so the copy carries the
        // source's user_version.
        val version = source.version
        val tables = mutableListOf<String>()
        val tableSql = mutableListOf<String>()
        val indexSql = mutableListOf<String>()

        // Read schema (tables, indexes, triggers, etc)
        source.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE sql IS NOT NULL ORDER BY name ASC", null).use { cursor ->
            while (cursor.moveToNext()) {
                // The query skips rows whose sql is NULL, such as automatic indexes, and its name
                // ordering makes tables get created in alphabetical order.
                val type = cursor.getString(0)
                val name = cursor.getString(1)
                val sql = cursor.getString(2)

                // Names starting with android_ or sqlite_ are not copied; for example,
                // android_metadata and sqlite_sequence are left out.
                if (!name.startsWith("android_") && !name.startsWith("sqlite_")) {
                    if (type == "table") {
                        tableSql.add(sql)
                        tables.add(name)
                    } else {
                        // Everything that is not a table (indexes, triggers and views) is queued
                        // to run after the data copy.
                        indexSql.add(sql)
                    }
                }
            }
        }

        // All writes to the copy share one transaction. An exception skips
        // setTransactionSuccessful, so endTransaction rolls everything back.
        target.beginTransaction()
        try {
            // Create tables first
            for (sql in tableSql) {
                target.execSQL(sql)
            }
            // Copy data
            for (table in tables) {
                // Rows are copied before any index or trigger exists, so no trigger fires on
                // copied rows and each index is built only once.
                copyTable(source, target, table)
            }
            // Create other schema objects
            for (sql in indexSql) {
                target.execSQL(sql)
            }
            // Set inside the transaction, so a rolled-back copy does not keep the version.
            target.execSQL("PRAGMA user_version=$version")
            target.setTransactionSuccessful()
        } finally {
            target.endTransaction()
        }
    }

    /**
     * Copies every row of table into the same-named table already created in target, binding each
     * column by its stored type.
     */
    private fun copyTable(
        source: SQLiteDatabase,
        target: net.zetetic.database.sqlcipher.SQLiteDatabase,
        table: String
    ) {
        source.query(table, null, null, null, null, null, null).use { cursor ->
            val columns = cursor.columnNames
            // With no columns there is nothing to insert. Returning from inside use still closes
            // the cursor.
            if (columns.isEmpty()) return
            val placeholders = columns.joinToString(", ") { "?" }
            // The cursor's column order fixes the bind positions. For columns (id, name, note)
            // this builds INSERT OR REPLACE INTO t (id, name, note) VALUES (?, ?, ?).
            val statement = target.compileStatement(
                "INSERT OR REPLACE INTO " + table + " (" + columns.joinToString(", ") + ") VALUES (" + placeholders + ")"
            )
            try {
                while (cursor.moveToNext()) {
                    // Bindings are cleared for each row, so no value from the previous row stays
                    // in a slot.
                    statement.clearBindings()
                    for (i in columns.indices) {
                        // Bind positions are 1-based while cursor columns are 0-based. For
                        // example, the row (7, NULL, 'x') becomes bindLong(1, 7), bindNull(2),
                        // bindString(3, 'x').
                        when (cursor.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> statement.bindNull(i + 1)
                            Cursor.FIELD_TYPE_INTEGER -> statement.bindLong(i + 1, cursor.getLong(i))
                            Cursor.FIELD_TYPE_FLOAT -> statement.bindDouble(i + 1, cursor.getDouble(i))
                            Cursor.FIELD_TYPE_STRING -> statement.bindString(i + 1, cursor.getString(i))
                            Cursor.FIELD_TYPE_BLOB -> statement.bindBlob(i + 1, cursor.getBlob(i))
                            else -> statement.bindNull(i + 1)
                        }
                    }
                    // One compiled statement is reused for every row of the table.
                    statement.executeInsert()
                }
            } finally {
                // The statement is closed here; the cursor is closed by the enclosing use.
                runCatching { statement.close() }
            }
        }
    }

    // ── Consolidated migration recovery & safety logic ─────────────────────

    /**
     * Readies the encrypted database, once per process:
     *   1. Completes an interrupted quarantine of orphaned sidecars.
     *   2. Cleans up a plaintext backup once the canonical database verifies.
     *   3. Promotes a verified encrypted copy or restores the plaintext backup.
     *   4. Verifies an encrypted database, quarantining it on key mismatch or corruption.
     *   5. Migrates a plaintext database to encrypted form.
     */
    fun ensureDatabaseReady() {
        // Lock-free fast path. The concurrent set lets callers that arrive after a completed check
        // return without taking the lock.
        if (DATABASE_NAME in readyDatabases) return
        // The synchronized block yields Unit, so returning it ends the method; return@synchronized
        // below only leaves the block.
        return synchronized(this) {
            // Re-check inside the lock — another caller may have just finished.
            if (DATABASE_NAME in readyDatabases) return@synchronized
            try {
                // A load failure is only logged, and the checks continue.
                System.loadLibrary("sqlcipher")
            } catch (e: UnsatisfiedLinkError) {
                logger.logWarning(
                    "DatabaseEncryption",
                    "System.loadLibrary(sqlcipher) failed; relying on auto-load.",
                    e
                )
            }

            // Every recovery file is named by adding a suffix to the canonical name, for example
            // retail_pos.db.encrypted, retail_pos.db.plaintext_backup and retail_pos.db-wal.
            val dbFile = context.getDatabasePath(DATABASE_NAME)
            val parent = dbFile.parentFile
            val encryptedBackup = File(parent, dbFile.name + ".encrypted")
            val plaintextBackup = File(parent, dbFile.name + ".plaintext_backup")
            val walFile = File(parent, dbFile.name + "-wal")
            val shmFile = File(parent, dbFile.name + "-shm")

            // Step 1 — incomplete quarantine completion. No canonical database but
            // orphaned `-wal`/`-shm` sidecars: move them next to the latest quarantined
            // file (without overwriting), and halt if any remain.
            run {
                if (!dbFile.exists() && (walFile.exists() || shmFile.exists())) {
                    val quarantinePrefix = dbFile.name + ".corrupted_keystore_"
                    // Quarantined files are sorted by the timestamp in their name, oldest first,
                    // and the last one receives the sidecars.
                    val quarantined = parent?.listFiles(DatabaseFileFilter(quarantinePrefix))
                        ?.sortedWith(compareBy<File> { it.name.removePrefix(quarantinePrefix).toLongOrNull() ?: 0L })
                    if (!quarantined.isNullOrEmpty()) {
                        val next = quarantined.last()
                        logger.logWarning(
                            "DatabaseEncryption",
                            "Found incomplete database quarantine with orphaned sidecars; resuming quarantine for " + next.name,
                            null
                        )
                        if (walFile.exists()) {
                            val dst = File(parent, next.name + "-wal")
                            // A sidecar is moved only if the destination name is free, so nothing
                            // is ever overwritten. A sidecar that stays in place triggers the halt
                            // below.
                            if (!dst.exists() && !walFile.renameTo(dst)) {
                                logger.logDatabaseError("Failed to move orphaned WAL " + walFile.name + " to " + dst.name)
                            }
                        }
                        if (shmFile.exists()) {
                            val dst = File(parent, next.name + "-shm")
                            if (!dst.exists() && !shmFile.renameTo(dst)) {
                                logger.logDatabaseError("Failed to move orphaned SHM " + shmFile.name + " to " + dst.name)
                            }
                        }
                    }
                    // Also reached when no quarantined file exists. Any remaining sidecar stops
                    // startup instead of letting a new database adopt it.
                    if (walFile.exists() || shmFile.exists()) {
                        throw IllegalStateException(
                            "Incomplete database quarantine: orphaned sidecar files remain (" + walFile.name +
                                "); blocking fresh database creation to protect recovery set."
                        )
                    }
                }
            }

            // Step 2 — BOTH the canonical and a plaintext backup exist. The canonical must
            // be encrypted and verify with the active key; only then is the backup removed.
            if (dbFile.exists() && plaintextBackup.exists()) {
                // Null here means getDatabaseKey threw, for example because the passphrase could
                // not be unsealed.
                val key = runCatching { getDatabaseKey(DATABASE_NAME) }.getOrNull()
                if (key == null) {
                    throw IllegalStateException("Database encryption key unavailable while both canonical database and plaintext backup exist. Halting startup to prevent rollback or data loss.")
                }
                // Both checks must pass. A plaintext canonical file fails the first one, so the
                // backup is never deleted while the canonical file is still unencrypted.
                if (!isEncryptedDatabase(dbFile) || openAndVerify(dbFile, key) !is VerifyOutcome.Ok) {
                    throw IllegalStateException("Canonical database failed verification with active key while plaintext backup exists. Halting startup to protect merchant data.")
                }
                logger.logInfo(
                    "DatabaseEncryption",
                    "Verified canonical encrypted database on startup; completing cleanup of leftover plaintext backup."
                )
                // The backup, its sidecars and any leftover .encrypted copy are removed only after
                // the canonical file has been verified.
                deleteSidecarFiles(plaintextBackup)
                plaintextBackup.delete()
                if (encryptedBackup.exists()) encryptedBackup.delete()
            }

            // Step 3 — backup recovery. NO canonical DB: promote an `.encrypted` copy that
            // verifies with the active key, else restore the plaintext backup.
            if (!dbFile.exists() && (encryptedBackup.exists() || plaintextBackup.exists())) {
                // A null key rules out promotion and leaves only the plaintext restore path.
                val key = runCatching { getDatabaseKey(DATABASE_NAME) }.getOrNull()

                // For example, after a crash between migration's two renames there is no canonical
                // file, but a .plaintext_backup and an .encrypted copy exist. If the copy
                // verifies, it is promoted and the backup deleted.
                if (encryptedBackup.exists() && key != null && openAndVerify(encryptedBackup, key) is VerifyOutcome.Ok) {
                    logger.logWarning(
                        "DatabaseEncryption",
                        "Found verified encrypted database from interrupted migration; promoting to primary.",
                        null
                    )
                    // If this rename fails, nothing is deleted, and the still-missing canonical
                    // file triggers the halt below.
                    if (encryptedBackup.renameTo(dbFile)) {
                        deleteSidecarFiles(dbFile)
                        deleteSidecarFiles(plaintextBackup)
                        plaintextBackup.delete()
                    }
                } else if (plaintextBackup.exists()) {
                    logger.logWarning(
                        "DatabaseEncryption",
                        "Found plaintext backup from interrupted migration; restoring to primary.",
                        null
                    )
                    // The restored file has a plaintext header, so the checks further down rerun
                    // the migration in this same call.
                    if (plaintextBackup.renameTo(dbFile)) {
                        deleteSidecarFiles(dbFile) // Clean up old WAL/SHM
                        // Any .encrypted copy reaching this branch either failed verification or
                        // could not be checked without a key, so it is discarded once the
                        // plaintext is back.
                        if (encryptedBackup.exists()) encryptedBackup.delete()
                    }
                }

                // If neither recovery path produced a database file, halt and keep
                // all recovery files intact.
                if (!dbFile.exists()) {
                    // For example, an .encrypted copy that fails verification with no plaintext
                    // backup leaves no canonical file. Startup then halts with both files kept.
                    throw IllegalStateException("Interrupted database migration recovery failed; preserving recovery files intact to prevent empty DB creation.")
                }
            }

            // Step 4 — still no canonical DB. Orphaned sidecars block creation of a
            // fresh database; otherwise a fresh one may be created.
            if (!dbFile.exists()) {
                // Sidecars without a database could belong to a lost file, so a new database is
                // not allowed to start beside them.
                if (walFile.exists() || shmFile.exists()) {
                    throw IllegalStateException("Orphaned database sidecar files found without canonical database; blocking fresh database creation to prevent data loss.")
                }
                // Marked ready with no canonical file, so later calls in this process skip every
                // check.
                readyDatabases.add(DATABASE_NAME)
                return@synchronized
            }

            if (isEncryptedDatabase(dbFile)) {
                val usableKey = runCatching { getDatabaseKey(DATABASE_NAME) }.getOrNull()
                if (usableKey == null) {
                    logger.logWarning(
                        "DatabaseEncryption",
                        "Cannot determine current database key during verification check; preserving database intact.",
                        null
                    )
                    // Leaves without marking the database ready, so the next call repeats every
                    // check.
                    return@synchronized
                }
                // The when over the sealed interface is exhaustive, so any new VerifyOutcome
                // subtype has to be handled here.
                when (val outcome = openAndVerify(dbFile, usableKey)) {
                    VerifyOutcome.Ok -> {}
                    is VerifyOutcome.KeyMismatchOrCorrupted -> {
                        logger.logError(
                            "DatabaseEncryption",
                            "Encrypted database cannot be opened with current key (authentic key loss / corrupt cipher header): " +
                                outcome.error.message + ". Backing up unreadable DB to prevent crash loop.",
                            outcome.error
                        )

                        // Quarantine the corrupted database file rather than deleting it.
                        val timestamp = System.currentTimeMillis()
                        // The millisecond timestamp gives each quarantine its own name, and its
                        // files are never deleted by this class.
                        val corruptedFile = File(dbFile.parentFile, dbFile.name + ".corrupted_keystore_" + timestamp)
                        // The database is renamed before its sidecars. If the process stops
                        // between the two, step 1 finds sidecars without a canonical file and
                        // finishes the move on the next start.
                        if (!dbFile.renameTo(corruptedFile)) {
                            logger.logDatabaseError(
                                "Failed to quarantine corrupted database file: " + dbFile.absolutePath +
                                    "; preserving intact to prevent data loss."
                            )
                            throw IllegalStateException("Failed to quarantine corrupted database; preserving intact to prevent data loss.")
                        }

                        // Sidecars move alongside the quarantined file under its name.
                        val movedWal = if (walFile.exists()) {
                            // Each sidecar is renamed to the quarantined name plus -wal or -shm,
                            // keeping the set together. An absent sidecar counts as moved.
                            val dst = File(dbFile.parentFile, corruptedFile.name + "-wal")
                            val moved = walFile.renameTo(dst)
                            if (!moved) {
                                logger.logDatabaseError(
                                    "Failed to quarantine WAL file " + walFile.name + " to " + dst.name +
                                        "; halting to protect recovery set."
                                )
                            }
                            moved
                        } else {
                            true
                        }
                        val movedShm = if (shmFile.exists()) {
                            val dst = File(dbFile.parentFile, corruptedFile.name + "-shm")
                            val moved = shmFile.renameTo(dst)
                            if (!moved) {
                                logger.logDatabaseError(
                                    "Failed to quarantine SHM file " + shmFile.name + " to " + dst.name +
                                        "; halting to protect recovery set."
                                )
                            }
                            moved
                        } else {
                            true
                        }
                        // Both sidecar moves are attempted before halting, so one failure does not
                        // leave the other unmoved.
                        if (!movedWal || !movedShm) {
                            throw IllegalStateException("Database quarantine was incomplete (WAL/SHM move failed); halting to protect recovery set.")
                        }

                        // Drop the stored derived keys for this database.
                        val editor = prefs().edit()
                        // Removes every entry named derived_key_retail_pos.db_ followed by a
                        // header. These are keys for any header of this database, so a new file
                        // starts without stale keys.
                        val keysToRemove = prefs().all.keys.filter { it.startsWith("${derivedKeyPrefPrefix}${DATABASE_NAME}_") }
                        for (k in keysToRemove) {
                            editor.remove(k)
                        }
                        // apply changes the in-memory preferences at once and writes them to disk
                        // in the background.
                        editor.apply()
                    }
                    is VerifyOutcome.TransientOrIoError -> {
                        // Non-key errors — preserve the file intact and warn.
                        logger.logWarning(
                            "DatabaseEncryption",
                            "Database verification check encountered non-key error (disk I/O, native library, lock): " +
                                outcome.error.message + ". Preserving database file intact.",
                            outcome.error
                        )
                    }
                }
                // Reached after Ok, after a quarantine and after a transient error, so none of
                // these cases is checked again in this process.
                readyDatabases.add(DATABASE_NAME)
                return@synchronized
            }

            // Only a plaintext canonical file reaches this call. If it throws, the next line is
            // skipped and the next call runs every check again.
            migratePlaintextToEncrypted(dbFile)
            readyDatabases.add(DATABASE_NAME)
        }
    }

    internal companion object {
        /** The single database this manager provisions. */
        private const val DATABASE_NAME = "retail_pos.db"

        /**
         * Shared by the naming function and the removal filter in ensureDatabaseReady. An entry
         * name is this prefix, the database name, an underscore and 32 lowercase hex digits of the
         * 16-byte header; a negative byte such as -1 formats as ff.
         */
        const val derivedKeyPrefPrefix = "derived_key_"

        /** Storage name for a derived key bound to [header]. */
        fun derivedKeyPrefName(dbName: String, header: ByteArray): String =
            "$derivedKeyPrefPrefix${dbName}_" +
                header.joinToString("") { String.format("%02x", it) }

        // ── File header I/O ────────────────────────────────────────────────

        /** Reads the first 16 bytes of [dbFile], or null. */
        fun readFileHeader(dbFile: File): ByteArray? {
            // Files shorter than 16 bytes, including a new empty one, give null, so no key is
            // looked up or stored for them.
            if (!dbFile.exists() || dbFile.length() < 16L) return null
            val b = ByteArray(16)
            // A short read also yields null rather than a partial header.
            FileInputStream(dbFile).use { stream ->
                if (stream.read(b) != 16) return null
            }
            return b
        }

        /**
         * Deletes the -wal and -shm siblings of any path. For retail_pos.db.plaintext_backup it
         * removes retail_pos.db.plaintext_backup-wal and -shm; absent files are ignored.
         */
        fun deleteSidecarFiles(dbFile: File) {
            File(dbFile.parentFile, dbFile.name + "-wal").delete()
            File(dbFile.parentFile, dbFile.name + "-shm").delete()
        }

        // ── Keystore AEAD helpers ──────────────────────────────────────────

        fun getOrCreateKey(): SecretKey {
            // The alias is looked up on every call and a key is generated only when it is missing,
            // so all sealed values share one Keystore key.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (keyStore.getKey("oblelin_pos_db_key", null) as? SecretKey)?.let { return it }
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            // Randomized encryption is required, so the Keystore chooses the IV during encryption,
            // and encrypt reads it back from the cipher.
            val spec = KeyGenParameterSpec.Builder(
                "oblelin_pos_db_key",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
            keyGenerator.init(spec)
            return keyGenerator.generateKey()
        }

        fun encrypt(bytes: ByteArray): String {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
            val encrypted = cipher.doFinal(bytes)
            val iv = cipher.iv
            // The payload is the IV followed by the ciphertext with the GCM tag appended. Sealing
            // 32 bytes with a 12-byte IV and a 16-byte tag gives 60 bytes, which is 80 Base64
            // characters.
            val payload = iv + encrypted
            return Base64.encodeToString(payload, Base64.NO_WRAP)
        }

        private fun decrypt(data: String): ByteArray {
            val payload = Base64.decode(data, Base64.NO_WRAP)
            // Expects the 12-byte IV prefix that encrypt writes; a payload shorter than 12 bytes
            // throws here.
            val iv = payload.copyOfRange(0, 12)
            val encrypted = payload.copyOfRange(12, payload.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // A 128-bit tag is checked. Any change to the stored text, or a different Keystore
            // key, makes doFinal throw, which getPassphrase counts as a failed attempt.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, iv))
            return cipher.doFinal(encrypted)
        }

        /**
         * Verifies a database opens with [key] and that `sqlite_master` can be queried.
         * Failures are classified as a key mismatch / corruption or as another error.
         */
        fun openAndVerify(dbFile: File, key: ByteArray): VerifyOutcome {
            val errorHandler = NoOpErrorHandler()
            return runCatching {
                // Opened read-write with the raw key bytes. Querying sqlite_master forces the
                // file's pages to be read with that key.
                val db = net.zetetic.database.sqlcipher.SQLiteDatabase.openDatabase(
                    dbFile.absolutePath,
                    key,
                    null,
                    net.zetetic.database.sqlcipher.SQLiteDatabase.OPEN_READWRITE,
                    errorHandler,
                    null
                )
                try {
                    db.rawQuery("SELECT count(*) FROM sqlite_master", null).use { cursor ->
                        cursor.moveToFirst()
                    }
                    VerifyOutcome.Ok
                } finally {
                    // The database is closed whether or not the query throws. A failure from close
                    // also becomes a failed outcome below.
                    db.close()
                }
            }.getOrElse { t ->
                val msg = t.message?.lowercase() ?: ""
                // A confirmed decryption / format failure means the key does not match the
                // file (or the cipher header is corrupt); anything else is reported as a
                // non-key error so callers preserve the file.
                if (t !is SQLiteDatabaseCorruptException &&
                    !msg.contains("file is not a database") &&
                    !msg.contains("passphrase") &&
                    !msg.contains("not encrypted") &&
                    !msg.contains("bad decrypt")
                ) {
                    // For example, "disk I/O error" matches none of the phrases and counts as
                    // transient, while "file is not a database" counts as a key mismatch.
                    VerifyOutcome.TransientOrIoError(t)
                } else {
                    VerifyOutcome.KeyMismatchOrCorrupted(t)
                }
            }
        }

        /**
         * Only KeyMismatchOrCorrupted leads ensureDatabaseReady to move the file away. The other
         * failure keeps the file in place.
         */
        sealed interface VerifyOutcome {
            data object Ok : VerifyOutcome

            /** The key does not match the on-disk file, or the file is corrupt. */
            data class KeyMismatchOrCorrupted(val error: Throwable) : VerifyOutcome

            /** A non-key failure (disk I/O, native library, locking). */
            data class TransientOrIoError(val error: Throwable) : VerifyOutcome
        }
    }
}
