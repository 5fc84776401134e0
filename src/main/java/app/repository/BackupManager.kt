/*
 * Builds and reads two-level backup archives. createBackupArchive streams the exporter's zip into
 * a temporary file while a CRC32 and a SHA-256 digest are computed over the same bytes, then wraps
 * a manifest.json carrying those checksums and the inner zip into one outer zip. readBackup
 * reverses this, enforcing entry-count and size limits and checking the inner zip's entry names
 * with validateArchive before returning the parsed manifest and the extracted temp file.
 * backupToCustomFolder creates a backup in an app-specific folder, keeps the newest seven there,
 * and, if a document-tree URI was saved in preferences, copies the same file to that folder and
 * prunes it too.
 */
package app.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.DocumentsContract
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class BackupManager(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val dataExportRepository: DataExporter,
    private val systemLogRepository: SystemLogRepository,
) {
    /**
     * Returns the scratch folder for temporary zips, using the cache folder if it can be read and
     * is not null, then the JVM temp folder, then the current folder.
     */
    fun getWorkDir(): File {
        val dir = try {
            context.cacheDir
        } catch (_: Exception) {
            null
        } ?: File(System.getProperty("java.io.tmpdir") ?: ".")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Requires a signed-in license state and throws IllegalStateException otherwise; returns the
     * outer archive written into backupDir.
     */
    suspend fun createBackupArchive(backupDir: File): BackupArtifact {
        val licenseState = authRepository.licensePreferences.first()
            ?: throw IllegalStateException("Sign in before creating a backup.")
        val createdAt = System.currentTimeMillis()
        backupDir.mkdirs()

        // The inner export goes to a temp file first because its checksums must be known before
        // the manifest, which is written ahead of it, can be built.
        val tempZip = File.createTempFile("export_${licenseState.shopId}_", ".zip", getWorkDir())
        try {
            val crc32 = CRC32()
            val digest = MessageDigest.getInstance("SHA-256")

            // Export bytes pass through the digest stream, then the CRC stream, then reach the
            // file, so both checksums cover exactly the bytes later stored as the inner zip entry.
            java.io.FileOutputStream(tempZip).use { fileOut ->
                java.util.zip.CheckedOutputStream(fileOut, crc32).use { crcOut ->
                    java.security.DigestOutputStream(crcOut, digest).use { digestOut ->
                        dataExportRepository.exportBackupZip(digestOut)
                    }
                }
            }

            val crc32Hash = crc32.value
            val hashBytes = digest.digest()
            // Each digest byte becomes two lowercase hex digits, with a negative byte such as -1
            // printing as "ff", so the 32-byte SHA-256 yields 64 characters.
            val sha256Hash = hashBytes.joinToString("") { "%02x".format(it) }

            val manifestJson = JSONObject(
                mapOf(
                    "schemaVersion" to 1,
                    "appVersionName" to "2.3.9",
                    "appVersionCode" to 139,
                    "shopId" to licenseState.shopId,
                    "createdAt" to createdAt,
                    "crc32" to crc32Hash,
                    "sha256" to sha256Hash,
                ),
            ).toString()

            // Minute precision: two backups made in the same minute for the same shop get the same
            // name, and FileOutputStream replaces the earlier file.
            val formattedTime = SimpleDateFormat("yyyyMMdd-HHmm", Locale.getDefault()).format(Date(createdAt))
            val fileName = "oblelin-pos-backup-${licenseState.shopId}-$formattedTime.zip"
            val targetFile = File(backupDir, fileName)

            FileOutputStream(targetFile).use { fos ->
                ZipOutputStream(fos).use { outZip ->
                    outZip.putNextEntry(ZipEntry("manifest.json"))
                    outZip.write(manifestJson.toByteArray(Charsets.UTF_8))
                    outZip.closeEntry()

                    // The inner zip is stored unchanged as a nested entry, not unpacked into the
                    // outer archive.
                    outZip.putNextEntry(ZipEntry("oblelin_export.zip"))
                    tempZip.inputStream().use { fin ->
                        fin.copyTo(outZip)
                    }
                    outZip.closeEntry()
                }
            }

            return BackupArtifact(fileName = fileName, manifest = manifestJson, file = targetFile)
        } finally {
            // Runs on success and on failure, so the temp export never outlives the call.
            tempZip.delete()
        }
    }

    /**
     * Reads an outer archive and returns its manifest fields along with the inner zip extracted to
     * a temp file. The manifest checksums are returned but are not compared with the data here.
     */
    fun readBackup(inputStream: InputStream): BackupManifest {
        var manifestJson: String? = null
        var tempDataZip: File? = null

        ZipInputStream(inputStream).use { zis ->
            var entry = zis.nextEntry
            // Every entry counts toward the limit of 10, including entries with names that are
            // otherwise ignored.
            var entryCount = 0
            while (entry != null) {
                entryCount++
                if (entryCount > 10) {
                    tempDataZip?.delete()
                    throw IllegalArgumentException("Backup archive contains too many entries.")
                }
                // A repeated entry name replaces the value read earlier for that name.
                when (entry.name) {
                    "manifest.json" -> {
                        val baos = java.io.ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        var read: Int
                        var total = 0L
                        while (zis.read(buffer).also { read = it } != -1) {
                            total += read
                            // The limit is 1,048,576 bytes (1024 × 1024), checked on decompressed
                            // bytes as they are read, so a small compressed entry cannot expand
                            // past it.
                            if (total > 1048576L) {
                                tempDataZip?.delete()
                                throw IllegalArgumentException("Backup manifest exceeds maximum permitted size.")
                            }
                            baos.write(buffer, 0, read)
                        }
                        manifestJson = baos.toByteArray().toString(Charsets.UTF_8)
                    }
                    "oblelin_export.zip" -> {
                        // The file is created in the work folder and is left for the caller,
                        // because its handle is returned as dataZipFile.
                        tempDataZip?.delete()
                        val tmp = File.createTempFile("oblelin_restore_", ".zip", getWorkDir())
                        tempDataZip = tmp
                        var total = 0L
                        tmp.outputStream().use { out ->
                            val buffer = ByteArray(8192)
                            var read: Int
                            while (zis.read(buffer).also { read = it } != -1) {
                                total += read
                                // 52,428,800 is 50 × 1024 × 1024, the 50 MB in the message,
                                // counted on decompressed bytes.
                                if (total > 52428800L) {
                                    tmp.delete()
                                    throw IllegalArgumentException("Backup data file exceeds maximum permitted size of 50 MB.")
                                }
                                out.write(buffer, 0, read)
                            }
                        }
                        // Checked only after the whole entry has been written, so a bad inner zip
                        // throws after the temp file already exists, which is then deleted.
                        try {
                            validateArchive(tmp)
                        } catch (e: Throwable) {
                            tmp.delete()
                            throw e
                        }
                    }
                }
                entry = zis.nextEntry
            }
        }

        // crc32 and sha256 are optional. The other keys are required, and getInt, getString and
        // getLong throw JSONException when a key is missing.
        val manifestObj = JSONObject(manifestJson ?: run { tempDataZip?.delete(); throw IllegalStateException("Backup manifest is missing or invalid.") })
        return BackupManifest(
            schemaVersion = manifestObj.getInt("schemaVersion"),
            appVersionName = manifestObj.getString("appVersionName"),
            appVersionCode = manifestObj.getInt("appVersionCode"),
            shopId = manifestObj.getString("shopId"),
            createdAt = manifestObj.getLong("createdAt"),
            crc32 = if (manifestObj.has("crc32")) manifestObj.getLong("crc32") else null,
            sha256 = manifestObj.optString("sha256").takeIf { it.isNotBlank() },
            exportZipBytes = null,
            exportZipFile = tempDataZip ?: throw IllegalStateException("Backup data is missing or invalid.")
        )
    }

    /**
     * Does nothing when there is no license state, unlike createBackupArchive, which throws.
     */
    suspend fun backupToCustomFolder() {
        val licenseState = authRepository.licensePreferences.first() ?: return
        val appDocsDir = File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "OblelinPOS/${licenseState.shopId}")
        appDocsDir.mkdirs()

        val artifact = createBackupArchive(appDocsDir)

        // Keep only 7 backup archives in the managed folder
        appDocsDir.listFiles()
            ?.filter { it.isFile && it.extension.equals("zip", ignoreCase = true) }
            ?.sortedByDescending { it.lastModified() }
            ?.drop(7)
            ?.forEach { it.delete() }

        systemLogRepository.logInfo(
            category = "backup",
            eventType = "backup_created",
            message = "Managed local backup created.",
            context = mapOf("fileName" to artifact.fileName),
        )

        val prefs = context.getSharedPreferences("oblelin_backup_prefs", Context.MODE_PRIVATE)
        val customUriString = prefs.getString("custom_backup_uri", null)

        // The copy to the user-chosen folder is attempted only when a URI string has been stored;
        // otherwise the managed copy is the only one.
        if (!customUriString.isNullOrBlank()) {
            try {
                val customUri = Uri.parse(customUriString)
                val treeDocumentId = DocumentsContract.getTreeDocumentId(customUri)
                // A bare tree URI falls back to the tree's root document, while a URI that also
                // names a document targets that document.
                val documentId = if (DocumentsContract.isDocumentUri(context, customUri)) {
                    DocumentsContract.getDocumentId(customUri)
                } else {
                    treeDocumentId
                }
                val customFolder = DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(customUri, documentId))
                    ?: throw IllegalStateException("Custom backup folder is not a document tree.")
                val hasPermission = context.checkCallingOrSelfUriPermission(
                    customFolder.uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                ) == PackageManager.PERMISSION_GRANTED

                if (hasPermission) {
                    // The folder is writable if it is deletable, a directory that supports creating documents, or writable
                    val folderType = customFolder.type
                    val folderFlags = queryDocumentFlags(customFolder.uri)
                    // An empty or null type always fails. Otherwise any one flag is enough: a
                    // directory with only FLAG_DIR_SUPPORTS_CREATE passes, and so does any
                    // document with FLAG_SUPPORTS_DELETE or FLAG_SUPPORTS_WRITE.
                    val canWrite = !TextUtils.isEmpty(folderType) && (
                        (folderFlags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0 ||
                            (folderType == "vnd.android.document/directory" &&
                                (folderFlags and DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0) ||
                            (folderFlags and DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0
                        )

                    if (canWrite) {
                        // A failed create yields null, so the copy, the pruning and the success
                        // log are all skipped without reaching the outer catch.
                        val newBackupUri = try {
                            DocumentsContract.createDocument(
                                context.contentResolver,
                                customFolder.uri,
                                "application/zip",
                                artifact.fileName
                            )
                        } catch (_: Exception) {
                            null
                        }
                        val newBackupFile = newBackupUri?.let { DocumentFile.fromSingleUri(context, it) }
                        if (newBackupFile != null) {
                            // If openOutputStream returns null, nothing is copied, yet pruning and
                            // the success log still run.
                            context.contentResolver.openOutputStream(newBackupFile.uri)?.use { outStream ->
                                artifact.file?.inputStream()?.use { inStream ->
                                    inStream.copyTo(outStream)
                                }
                            }
                            pruneOldBackups(customFolder)
                            systemLogRepository.logInfo(
                                category = "backup",
                                eventType = "saf_backup_saved",
                                message = "Backup saved to custom SAF folder.",
                                context = mapOf("fileName" to artifact.fileName),
                            )
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any failure in the custom-folder branch is logged as a warning and does not
                // escape. The managed backup and its log entry have already been made by this
                // point.
                systemLogRepository.logWarn(
                    category = "backup",
                    eventType = "saf_backup_failed",
                    message = "Failed to write backup to custom SAF folder",
                    context = mapOf("error" to (e.message ?: "Unknown")),
                )
            }
        }
    }

    /** The document's FLAG_* bits (0 when they can't be read). */
    private fun queryDocumentFlags(uri: Uri): Int = try {
        context.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_FLAGS), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0).toInt() else 0
        } ?: 0
    } catch (_: Exception) {
        0
    }

    private companion object {
        /**
         * Checks only entry names, the entry count and each entry's declared size. The archive is
         * read, not extracted.
         */
        private fun validateArchive(zipFile: File) {
            var entryCount = 0
            ZipInputStream(zipFile.inputStream().buffered()).use { input ->
                var entry = input.nextEntry
                while (entry != null) {
                    entryCount++
                    if (entryCount > 25) {
                        throw IllegalArgumentException(
                            "Backup data archive contains too many files (" +
                                "$entryCount > 25).",
                        )
                    }
                    val name = entry.name
                    // Rejects any name that contains two consecutive dots anywhere, such as
                    // "a..b", or that begins with a slash or a backslash.
                    if (name.contains("..") || name.startsWith("/") || name.startsWith("\\")) {
                        throw IllegalArgumentException(
                            "Backup archive contains invalid entry path: ${entry.name}",
                        )
                    }
                    // 36,700,160 is 35 × 1024 × 1024. The check uses the size the entry declares,
                    // not the bytes actually read.
                    if (entry.size > 36700160L) {
                        throw IllegalArgumentException(
                            "Backup entry '${entry.name}' uncompressed size (" +
                                "${entry.size} bytes) exceeds maximum permitted limit of 35 MB.",
                        )
                    }
                    entry = input.nextEntry
                }
            }
        }

        /**
         * Applies the same limit of seven as the managed folder, but counts only non-directory
         * documents whose display name starts with the backup prefix and ends in .zip, so other
         * files in the chosen folder are kept.
         */
        private fun pruneOldBackups(folder: DocumentFile) {
            try {
                val backups = folder.listFiles()
                    .filter { child ->
                        val mimeType = child.type
                        mimeType != "vnd.android.document/directory" &&
                            !mimeType.isNullOrEmpty() &&
                            child.name?.endsWith(".zip", ignoreCase = true) == true &&
                            child.name?.startsWith("oblelin-pos-backup-") == true
                    }
                    .sortedByDescending { it.lastModified() }

                if (backups.size > 7) {
                    backups.drop(7).forEach { child ->
                        try {
                            // A failure for one document is ignored and the loop goes on to the
                            // rest; any failure while listing ends pruning without notice.
                            child.delete()
                        } catch (_: Exception) {}
                    }
                }
            } catch (_: Throwable) {}
        }
    }
}

// The parameter names this file's log calls use (the log's subsystem and metadata).
private suspend fun SystemLogRepository.logInfo(category: String, eventType: String, message: String, context: Map<String, Any?>) =
    logInfo(subsystem = category, eventType = eventType, message = message, metadata = context)

private suspend fun SystemLogRepository.logWarn(category: String, eventType: String, message: String, context: Map<String, Any?>) =
    logWarn(subsystem = category, eventType = eventType, message = message, metadata = context)
