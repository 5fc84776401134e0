/*
 * Runs one of two settings-screen actions, picked by variant. Variant 0 builds a backup archive in
 * the app cache and emits a share chooser for it. Any other value builds a sample receipt and
 * sends it to the configured printer. Each action wraps its work in runCatching and turns the
 * outcome into a user message. The backup writes that message into the UI state, and the test
 * print emits it on the printer error flow. Both read the context, state and managers from the
 * given SettingsViewModel.
 */
package app.settings.ui

import android.content.Intent
import androidx.core.content.FileProvider
import app.currency.CurrencyFormatter
import app.menu.PaymentUtils
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.printer.ThermalPrintFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrinterActionCoroutine(
    private val variant: Int,
    private val viewModel: SettingsViewModel,
    /** The connection type to test, as chosen on screen; null tests the stored printer. */
    private val connectionType: String? = null,
) {
    /**
     * Only 0 shares a backup; any other value, such as 1 or -3, runs a test print.
     */
    suspend fun run() = when (variant) {
        0 -> shareBackup()
        else -> testPrint()
    }

    private suspend fun shareBackup() {
        val context = viewModel.context
        val stateFlow = viewModel._uiState
        val message = runCatching {
            // The folder is emptied before each archive so shares don't pile up in the cache;
            // mkdirs leaves an existing folder alone, and listFiles returns null when the path is
            // not a directory.
            val sharedDir = File(context.cacheDir, "shared_backups")
            sharedDir.mkdirs()
            sharedDir.listFiles()?.forEach { it.delete() }
            val archive = viewModel.backupManager.createBackupArchive(sharedDir)
            // A null archive.file throws a NullPointerException here, as does a path outside the
            // FileProvider's configured roots; runCatching maps both to the exception message, or
            // to the fallback text when that message is null.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                archive.file!!,
            )
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The UI gets the chooser intent through the view model's toastEvents flow and must
            // start it itself.
            viewModel.toastEvents.emit(Intent.createChooser(shareIntent, "Share Backup to Drive"))
            "Backup ready for sharing."
        }.fold(onSuccess = { it }, onFailure = { it.message ?: "Unable to share backup." })
        // This cast sits outside runCatching, so a state of another type throws to the caller.
        stateFlow.value = (stateFlow.value as SettingsUiState).copy(message = message)
    }

    private suspend fun testPrint() {
        val errors = viewModel.printerErrors
        val result = runCatching {
            val settings = (viewModel.uiState.value as SettingsUiState).settings
            val context = viewModel.context
            // The path is first resolved through PaymentUtils; failing that, the raw path is used
            // only if that file exists.
            val resolvedLogoFile =
                settings?.logoImagePath?.let { PaymentUtils.resolveLogoFile(context, it) } ?: settings?.logoImagePath?.let { path ->
                    File(path).takeIf { it.exists() }
                }
            // The marker is put in front of the body only when logo printing is on and the file
            // exists; otherwise nothing is added.
            val logoMarker = if (settings?.printLogoEnabled == true && resolvedLogoFile?.exists() == true) {
                "[[LOGO_PATH:${resolvedLogoFile.absolutePath}]]\n"
            } else {
                ""
            }

            // The stored value "__DISABLED__" counts as no footer, just like a blank one.
            val footer = settings?.receiptFooter?.takeIf { it.isNotBlank() && it != "__DISABLED__" }
            val shopName = settings?.shopName?.takeIf { it.isNotBlank() } ?: "Acme Till"
            val printerName = settings?.printerDisplayName.takeUnless { it.isNullOrBlank() } ?: "Thermal Printer"
            // A null, zero or negative width falls back to 58 mm, so a stored 0 prints at 58.
            val paperWidth = settings?.printerPaperWidthMm.takeIf { it != null && it > 0 } ?: 58
            val currencySymbol = CurrencyFormatter.currencySymbol(
                settings?.currencyCode ?: "",
                settings?.country ?: "",
            )
            val timestamp = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())
            val body = buildString {
                append("================================\n")
                append("$shopName\n")
                append("================================\n")
                append("     *** TEST PRINT OK ***\n")
                append("Date: $timestamp\n")
                append("Printer: $printerName ($paperWidth mm)\n")
                append("Status: Online & Ready ✓\n")
                append("--------------------------------\n")
                append(
                    ThermalPrintFormatter.formatLeftRight(
                        paperWidthMm = paperWidth,
                        left = "1x Test Item",
                        right = "${currencySymbol}100.00",
                    ),
                )
                append("\n")
                // The divider width follows the paper's characters per line, while the "=" rules
                // stay fixed.
                append("-".repeat(ThermalPrintFormatter.charsPerLine(paperWidth)))
                append("\n")
                append(
                    ThermalPrintFormatter.formatLeftRight(
                        paperWidthMm = paperWidth,
                        left = "TOTAL",
                        right = "${currencySymbol}100.00",
                    ),
                )
                append("\n")
                append("================================\n")
                append("  Acme Till is ready to bill!\n")
                if (footer != null) {
                    append("\n")
                    append(footer)
                    append("\n")
                }
            }
            // With no settings loaded, an entity built from an empty string supplies the printer
            // defaults.
            val stored = (settings ?: SettingsEntity("")).toPrinterConfig()
            // A connection type chosen on screen overrides the stored one; null keeps the stored
            // type.
            val endpoint = stored.copy(connectionType = connectionType ?: stored.connectionType)
            withContext(Dispatchers.IO) {
                viewModel.printerManager.runPrintJob(logoMarker + body, endpoint)
            }
        }
        // Any message from the print job wins; without one, the success flag picks the text, and
        // every exception collapses to one generic hint.
        result.fold(
            onSuccess = { value ->
                errors.emit(
                    value.message ?: if (value.success) {
                        "Test print sent."
                    } else {
                        "Test print failed."
                    },
                )
            },
            onFailure = {
                errors.emit("Test print failed. Check the printer and try again.")
            },
        )
    }
}
