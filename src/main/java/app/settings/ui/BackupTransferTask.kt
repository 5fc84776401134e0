/*
 * Runs export and restore operations for a SettingsViewModel against one document Uri chosen for
 * this task. Each operation wraps its I/O in runCatching, so failures do not propagate; the
 * outcome becomes a message copied into model.uiState.
 */
package app.settings.ui

import android.net.Uri
import app.helpers.AppHelpers
import java.io.FileInputStream
import kotlinx.coroutines.flow.firstOrNull

class BackupTransferTask(
    private val model: SettingsViewModel,
    private val destUri: Uri
) {
    @JvmName("exportBackup")
    suspend fun exportBackup(): Result<Any?> {
        // The archive is built in the backup manager's work directory and then copied file to
        // stream. Both streams are closed by use, even on failure.
        val result = runCatching {
            val backup = model.backupManager.createBackupArchive(model.backupManager.getWorkDir())
            // A null stream from the content resolver becomes an error whose message the user
            // sees.
            val output = model.context.contentResolver.openOutputStream(destUri)
                ?: error("Unable to open export destination.")
            output.use { stream ->
                FileInputStream(backup.file).use { input -> AppHelpers.copyStream(input, stream) }
            }
        }
        // A failure without a message falls back to the generic export text.
        model._uiState.value = model._uiState.value.copy(
            message = result.fold(onSuccess = { "Backup exported successfully." }, onFailure = { it.message ?: "Unable to export backup." })
        )
        return result
    }

    suspend fun exportProductsCsv(): Result<Any?> {
        val result = runCatching {
            // The whole CSV is held in memory and written in a single call.
            val bytes = model.dataExportRepository.exportProductsCsv()
            val output = model.context.contentResolver.openOutputStream(destUri)
                ?: error("Unable to open export destination.")
            output.use { stream -> stream.write(bytes) }
        }
        model._uiState.value = model._uiState.value.copy(
            message = result.fold(onSuccess = { "Products CSV exported successfully." }, onFailure = { it.message ?: "Unable to export products CSV." })
        )
        return result
    }

    @JvmName("restoreBackup")
    suspend fun restoreBackup(): Result<String> {
        val result = runCatching {
            // Only the first emitted session is read. The rows are restored under the session's
            // shop id, the key every table is read by.
            val session = model.authRepository.licensePreferences.firstOrNull() ?: error("Active shop session required for restore.")
            val shopId = session.shopId
            // The possibly null stream is checked inside use, so the reader runs only on an open
            // stream, and the stream is closed before the restore starts.
            val manifest = model.context.contentResolver.openInputStream(destUri).use { input ->
                model.backupManager.readBackup(input ?: error("Unable to read backup file."))
            }
            model.dataRestoreRepository.restoreBackup(manifest, shopId)
            "Restored successfully"
        }
        // On success the string returned by the block becomes the message.
        model._uiState.value = model._uiState.value.copy(
            message = result.fold(onSuccess = { it }, onFailure = { it.message ?: "Unable to restore backup." })
        )
        return result
    }
}
