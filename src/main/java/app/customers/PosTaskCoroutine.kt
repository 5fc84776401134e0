/*
 * Runs one of five suspended jobs chosen by an integer kind: recording a customer payment, closing
 * a shift, recording an expense, adding a product variant to the cart, or printing a product
 * label. Each kind casts its untyped constructor arguments in its own way. The roles of target,
 * owner, primary and secondary change from kind to kind, so a caller that puts the wrong type in a
 * slot gets a ClassCastException. The first four kinds report back through their view model and
 * return Unit. The label kind returns the PrintResult of the chosen connection.
 */
package app.customers

import app.currency.CurrencyFormatter
import app.dayend.DayEndViewModel
import app.expense.viewmodel.ExpenseViewModel
import app.pos.ui.PosCartViewModel
import app.printer.ConnectionState
import app.printer.PrintResult
import app.printer.PrinterManager
import app.printer.ThermalPrintFormatter
import app.printer.TitleUtils
import com.oblelin.pos.R

internal class PosTaskCoroutine(
    private val kind: Int,
    private val target: Any?,
    private val amount: Double,
    private val owner: Any?,
    private val primary: Any?,
    private val secondary: Any?,
) {

    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val tag = owner as CustomerLedgerViewModel
                val repository = tag.customerLedgerRepository
                // runCatching turns any exception from recordPayment into a failure, so either
                // outcome ends in a string resource passed to requestPage instead of propagating
                // to the caller.
                runCatching {
                    repository.recordPayment(
                        customerId = primary as String,
                        amount = amount,
                        notes = "",
                        actorUserId = secondary as String,
                    )
                }.onSuccess {
                    (tag).requestPage(R.string.payment_recorded)
                }.onFailure {
                    (tag).requestPage(R.string.payment_record_failed)
                }
                return Unit
            }
            1 -> {
                val counter = secondary as DayEndViewModel
                // closeShift hands back a Result; on success the report is printed, then emitted,
                // then the refresh counter is bumped, while a failure emits the error message or a
                // fixed fallback text.
                counter.shiftRepository.closeShift(countedCash = amount)
                    .onSuccess { report ->
                        DayEndViewModel.printCounterReceipt(counter, report)
                        counter.mutableErrors.emit(report)
                        counter.bumpRefreshCounter()
                    }
                    .onFailure { error ->
                        (counter).mutableEvents.emit(error.message ?: "Could not close shift.")
                    }
                return Unit
            }
            2 -> {
                val wallet = target as ExpenseViewModel
                val repository = wallet.expenseRepository
                // The Result of recordExpense decides which string resource is passed to
                // removeExpense.
                repository.recordExpense(
                    amount = amount,
                    category = primary as String,
                    description = secondary as String,
                    actorUserId = owner as String,
                ).onSuccess {
                    (wallet).removeExpense(R.string.expenses_saved)
                }.onFailure {
                    (wallet).removeExpense(R.string.expenses_save_failed)
                }
                return Unit
            }
            3 -> {
                val cart = target as PosCartViewModel
                // A lookup that finds no product leaves the cart unchanged and still returns Unit.
                val variant = cart.productRepository.getProduct(primary as String)
                if (variant != null) {
                    (cart).addVariant(
                        product = variant,
                        attributeDisplay = secondary as String,
                        attributeValues = owner as String,
                        extraPrice = amount,
                    )
                }
                return Unit
            }
            else -> {
                val kiosk = target as PrinterManager
                val itemName = primary as String
                val skuLabel = secondary as String
                val tsplFlag = owner as Boolean?
                val store = kiosk.settingsRepository.refreshSettings()
                val label = CurrencyFormatter.currencySymbol(store.currencyCode, store.country)
                val address = store.printerDisplayName
                // An explicit tsplFlag wins; when it is null, the per-address session preference
                // decides, and a missing preferences object counts as false.
                val labelLayout = tsplFlag ?: kiosk.sessionPreferences?.isTsplGapMode(address) == true
                val payload: ByteArray = if (labelLayout) {
                    // Label-printer mode.
                    val bitmap = ThermalPrintFormatter.buildProductLabel(itemName, skuLabel, amount, label)
                    // The finally block recycles the bitmap even when conversion throws, so its
                    // memory is released on both paths.
                    val bytes = try {
                        ThermalPrintFormatter.toLabelBitmap(bitmap)
                    } finally {
                        bitmap.recycle()
                    }
                    ThermalPrintFormatter.wrapTsplCommand(bytes)
                } else {
                    // Receipt-roll mode: raster image, with plain text lines when no raster is produced.
                    val mm = store.printerPaperWidthMm
                    val bitmap = ThermalPrintFormatter.buildProductLabel(itemName, skuLabel, amount, label)
                    val raster: ByteArray? = try {
                        ThermalPrintFormatter.toEscPosRaster(bitmap, paperWidthMm = mm)
                    } finally {
                        bitmap.recycle()
                    }
                    buildList {
                        addAll(byteArrayOf().toList())
                        // A null or empty raster falls back to plain text lines.
                        if (!raster.isNullOrEmpty()) {
                            addAll(raster.toList())
                        } else {
                            val lineFeed = 10
                            // Text is clipped to 32 characters on paper 80 mm or wider and to 24
                            // otherwise; for example, 58 mm paper gives 24.
                            val lineWidth = (if (mm >= 80) 32 else 24)
                            val titleLines = TitleUtils.splitTitle(itemName, defaultValue = "Product Label")
                            // Only the first element of the split title is printed; take counts
                            // characters before UTF-8 encoding, so multibyte characters can
                            // produce more bytes than the line width.
                            addAll(titleLines.first.take(lineWidth).toByteArray().toList())
                            add(lineFeed.toByte())
                            val cleanSku = skuLabel.trim()
                            if (cleanSku.isNotEmpty()) {
                                addAll(("Code: " + cleanSku).take(lineWidth).toByteArray().toList())
                                add(lineFeed.toByte())
                            }
                            addAll(TitleUtils.formatPrice(amount, label).take(lineWidth).toByteArray().toList())
                            add(lineFeed.toByte())
                        }
                        addAll((if (mm >= 80) byteArrayOf() else byteArrayOf()).toList())
                    }.toByteArray()
                }
                // Any other connection type yields a failed, disconnected result with a settings
                // hint rather than an exception.
                return when (store.printerConnectionType) {
                    "USB" -> kiosk.printUsb(store.usbVendorId, store.usbProductId, address, payload)
                    "BLUETOOTH" -> kiosk.printBluetooth(store.bluetoothPrinterAddress, address, payload)
                    "BUILT_IN" -> kiosk.printBuiltIn(payload)
                    else -> PrintResult(
                        false,
                        ConnectionState.DISCONNECTED,
                        "Select a printer in Store Settings before printing labels.",
                    )
                }
            }
        }
    }
}
