/*
 * Imports products from a CSV document chosen by URI and reports the outcome through the view
 * model's state message. The header row is read first to map column names (case-insensitive, with
 * several accepted spellings) to indices. Each later non-blank row is split on commas outside
 * double quotes, checked against those indices, and each active row with a name is passed to the
 * repository's saveProduct. Early exits, a final count summary, or any thrown error each end with
 * one state copy carrying a message.
 */
package app.stock

import android.content.Context
import android.net.Uri
import java.util.regex.Pattern

class CsvProductImporter(
    private val context: Context,
    private val uri: Uri,
    private val viewModel: ProductViewModel
) {

    /**
     * Columns other than Name and Price are optional: a missing or out-of-range one falls back to
     * 0.0, an empty string or "UNIT". A null stream skips the whole block, leaving the count at 0
     * and giving the "No valid products" message.
     */
    suspend fun importCsv() {
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            var importedCount = 0

            inputStream?.bufferedReader()?.use { reader ->
                val lines = reader.lineSequence()
                var nameIndex = -1
                var priceIndex = -1
                var stockIndex = -1
                var barcodeIndex = -1
                var skuIndex = -1
                var purchasePriceIndex = -1
                var unitIndex = -1
                var isActiveIndex = -1

                // Read header to identify columns
                val headerLine = reader.readLine()
                if (headerLine != null && headerLine.isNotBlank()) {
                    val headers = headerLine.replace("\uFEFF", "").split(",").map { it.trim(' ', '"').lowercase() }
                    nameIndex = headers.indexOf("name")
                    priceIndex = headers.indexOf("price")
                    stockIndex = headers.indexOfFirst { it == "stock" || it == "stockquantity" || it == "stock quantity" || it == "quantity" }
                    barcodeIndex = headers.indexOfFirst { it == "barcode" || it == "code" }
                    skuIndex = headers.indexOf("sku")
                    purchasePriceIndex = headers.indexOfFirst { it == "purchase price" || it == "purchase_price" || it == "purchaseprice" }
                    unitIndex = headers.indexOfFirst { it == "measurementunit" || it == "unit" || it == "measurement unit" }
                    isActiveIndex = headers.indexOfFirst { it == "isactive" || it == "active" }
                } else {
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(
                        message = "CSV file is empty or invalid.")
                    // Because use is inline, this return leaves importCsv itself, so the summary
                    // messages below never overwrite this one.
                    return
                }

                if (nameIndex == -1 || priceIndex == -1) {
                    viewModel.mutableState.value = viewModel.mutableState.value.copy(
                        message = "CSV must contain 'Name' and 'Price' columns.")
                    return
                }

                // Read rest of the CSV
                val splitPattern = Pattern.compile(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")

                lines.forEach { line ->
                    if (line.isNotBlank()) {
                        // Limit -1 keeps trailing empty fields, so a row ending in commas still
                        // reaches the indices of later columns.
                        val values = splitPattern.split(line, -1).map { it.trim(' ', '"') }

                        // Rows too short to hold both required columns are skipped silently rather
                        // than failing the import.
                        if (values.size > maxOf(nameIndex, priceIndex)) {
                            val name = values[nameIndex]
                            if (name.isNotBlank()) {
                                // Check if product is active if column exists
                                val isActive = if (isActiveIndex >= 0 && isActiveIndex < values.size) {
                                    val actStr = values[isActiveIndex].lowercase()
                                    // Only "false" and "0" mark a row inactive; a blank or any
                                    // other value counts as active.
                                    actStr != "false" && actStr != "0"
                                } else true

                                if (isActive) {
                                    // An unparseable price does not reject the row; the product is
                                    // saved with price 0.0.
                                    val price = values[priceIndex].toDoubleOrNull() ?: 0.0
                                    val cost = if (purchasePriceIndex >= 0 && purchasePriceIndex < values.size) {
                                        values[purchasePriceIndex].toDoubleOrNull() ?: 0.0
                                    } else 0.0
                                    val stock = if (stockIndex >= 0 && stockIndex < values.size) values[stockIndex].toDoubleOrNull() ?: 0.0 else 0.0
                                    val barcode = if (barcodeIndex >= 0 && barcodeIndex < values.size) values[barcodeIndex] else ""
                                    val sku = if (skuIndex >= 0 && skuIndex < values.size) values[skuIndex] else ""
                                    val unit = if (unitIndex >= 0 && unitIndex < values.size) {
                                        val unitStr = values[unitIndex].uppercase()
                                        // Only KG and UNIT are kept (case-insensitive), so "kg"
                                        // becomes "KG" and "litre" becomes "UNIT".
                                        if (unitStr == "KG" || unitStr == "UNIT") unitStr else "UNIT"
                                    } else "UNIT"

                                    viewModel.productRepository.saveProduct(
                                        existingProductId = null,
                                        name = name,
                                        barcode = barcode,
                                        sku = sku,
                                        salePrice = price,
                                        costPrice = cost,
                                        unit = unit,
                                        stockQty = stock.toDouble()
                                    )
                                    // Counts completed saves; if a save throws, the catch reports
                                    // failure while products saved earlier stay saved.
                                    importedCount++
                                }
                            }
                        }
                    }
                }
            }

            if (importedCount > 0) {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    message = "Products imported successfully. Imported $importedCount products.",
                    importSuccess = true)
            } else {
                viewModel.mutableState.value = viewModel.mutableState.value.copy(
                    message = "No valid products found in CSV.")
            }

        } catch (e: Throwable) {
            viewModel.mutableState.value = viewModel.mutableState.value.copy(
                message = "Failed to import CSV: ${e.message}")
        }
    }
}
