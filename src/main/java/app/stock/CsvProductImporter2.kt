/*
 * Imports products from a CSV file at a content URI. The header row is read first to find column
 * positions, then each later row is parsed and passed to the repository's upsert. Outcome messages
 * are sent through the view model's event channel. A missing header, empty file or thrown error
 * each end the import with its own message.
 */
package app.stock

import android.content.Context
import android.net.Uri
import app.repository.ProductRepository
import java.util.Locale
import java.util.regex.Pattern

internal class CsvProductImporter2(
    private val context: Context,
    private val uri: Uri,
    private val importViewModel: ProductListViewModel
) {
    public final suspend fun importCsv() {
        val productRepository: ProductRepository = importViewModel.productRepository
        var importedCount = 0
        try {
            // If openInputStream returns null, the block is skipped and importedCount stays 0, so
            // the run ends with the no-valid-products message.
            context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { reader ->
                var line = reader.readLine()
                if (line != null && !line.isBlank()) {
                    // The header row is stripped of the byte-order mark and split on every comma.
                    // Each header is trimmed of spaces and quotes and lowercased, so "Stock
                    // Quantity" matches "stock quantity". Each index is -1 when no alias matches.
                    val headers = line.replace("\ufeff", "")
                        .split(",")
                        .map { input ->
                            input.trim(' ', '"').lowercase(Locale.ROOT)
                        }
                    val nameIdx = headers.indexOf("name")
                    val priceIdx = headers.indexOf("price")
                    val stockIdx = headers.indexOfFirst { it == "stock" || it == "stock quantity" || it == "stockquantity" || it == "quantity" }
                    val barcodeIdx = headers.indexOfFirst { it == "barcode" || it == "code" }
                    val skuIdx = headers.indexOf("sku")
                    val purchasePriceIdx = headers.indexOfFirst { it == "purchase price" || it == "purchase_price" || it == "purchaseprice" }
                    val unitIdx = headers.indexOfFirst { it == "measurementunit" || it == "unit" || it == "measurement unit" }
                    val categoryIdx = headers.indexOf("category")
                    val isActiveIdx = headers.indexOfFirst { it == "isactive" || it == "active" }

                    // This return leaves importCsv itself from inside use, so the summary message
                    // at the end is not emitted.
                    if (nameIdx == -1 || priceIdx == -1) {
                        importViewModel.eventChannel.emit("CSV must contain 'Name' and 'Price' columns.")
                        return
                    }

                    // Splits on commas that are not inside double quotes
                    val regex = Pattern.compile(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")

                    // lineSequence reads on from the same reader, so the header row already
                    // consumed is not parsed as data.
                    for (line in reader.lineSequence()) {
                        if (line.isBlank()) continue

                        // A comma splits only when an even number of quotes follows it to the end
                        // of the line. For "Milk, 1L",2.5, the first comma has one quote after it
                        // and is kept, while the second has none and splits.
                        val parts = line.split(regex)

                        val cleanParts = parts.map { it.trim(' ', '"') }
                        // A row needs at least max(nameIdx, priceIdx) + 1 fields. With name at 0
                        // and price at 3, rows of fewer than 4 fields are skipped.
                        if (cleanParts.size <= maxOf(nameIdx, priceIdx)) continue

                        val name = cleanParts[nameIdx]
                        if (name.isBlank()) continue

                        // Only "false" or "0" in any letter case drops the row. Empty or other
                        // values, or a missing column, import it.
                        if (isActiveIdx >= 0 && isActiveIdx < cleanParts.size) {
                            val isActiveStr = cleanParts[isActiveIdx].lowercase(Locale.ROOT)
                            if (isActiveStr == "false" || isActiveStr == "0") continue
                        }

                        // A missing or unparseable number becomes 0.0 rather than skipping the
                        // row.
                        val price = cleanParts[priceIdx].toDoubleOrNull() ?: 0.0
                        val stock = if (stockIdx >= 0 && stockIdx < cleanParts.size) cleanParts[stockIdx].toDoubleOrNull() ?: 0.0 else 0.0
                        val barcode = if (barcodeIdx >= 0 && barcodeIdx < cleanParts.size) cleanParts[barcodeIdx] else ""
                        val sku = if (skuIdx >= 0 && skuIdx < cleanParts.size) cleanParts[skuIdx] else ""

                        var purchasePrice = 0.0
                        if (purchasePriceIdx >= 0 && purchasePriceIdx < cleanParts.size) {
                            purchasePrice = cleanParts[purchasePriceIdx].toDoubleOrNull() ?: 0.0
                        }

                        var measurementUnit = "UNIT"
                        if (unitIdx >= 0 && unitIdx < cleanParts.size) {
                            val unitStr = cleanParts[unitIdx].uppercase(Locale.ROOT)
                            // Only KG and UNIT are kept, so "kg" becomes KG, while "litre" falls
                            // back to UNIT.
                            if (unitStr == "KG" || unitStr == "UNIT") measurementUnit = unitStr
                        }

                        val category = if (categoryIdx >= 0 && categoryIdx < cleanParts.size) cleanParts[categoryIdx] else ""

                        var existingId: String? = null
                        // With a blank barcode, no lookup happens and id stays null.
                        if (!barcode.isBlank()) {
                            existingId = productRepository.findProductByName(barcode)?.id
                        }

                        productRepository.saveProduct(
                            existingProductId = existingId,
                            name = name,
                            sku = sku,
                            barcode = barcode,
                            salePrice = price,
                            costPrice = purchasePrice,
                            stockQty = stock,
                            unit = measurementUnit,
                            category = category
                        )
                        importedCount++
                    }
                } else {
                    importViewModel.eventChannel.emit("CSV file is empty or invalid.")
                    return
                }
            }

            if (importedCount > 0) {
                importViewModel.eventChannel.emit("Successfully imported $importedCount products.")
            } else {
                importViewModel.eventChannel.emit("No valid products found in CSV.")
            }
        } catch (e: Throwable) {
            importViewModel.eventChannel.emit("Failed to import CSV: ${e.message}")
        }
    }
}
