/*
 * Outcome of starting the product list's CSV export: the file it is written to, or why it could
 * not start.
 */
package app.stock

import java.io.File

sealed class ExportResult {
    data class Success(val file: File) : ExportResult()
    data class Error(val message: String) : ExportResult()
}
