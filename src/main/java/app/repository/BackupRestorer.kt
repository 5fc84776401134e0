/*
 * Restores a shop's data from a zipped CSV backup into the local Room database. restoreBackup
 * checks the manifest's version and shop id, requires isShopEmpty to find no existing business
 * data, and verifies the archive's CRC32 and SHA-256 when the manifest supplies them. It then
 * reads each zip entry, parses it with CsvParser into header-keyed rows, maps every row through
 * one of the companion's converters and inserts the batch through the matching DAO, all inside one
 * database transaction. The converters share sanitizeCsvCell and the same fallbacks: minor-unit
 * money columns are derived from the decimal column when absent, blank ids get fresh UUIDs, and
 * missing timestamps become the current time.
 */
package app.repository

import androidx.room.withTransaction
import app.pos.ui.CurrencyMath
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.ZipInputStream

/**
 * Holds one DAO per restored table, plus the database itself so all inserts can run in a single
 * transaction.
 */
class BackupRestorer(
    private val database: AppDatabase,
    private val productDao: ProductDao,
    private val saleDao: SaleDao,
    private val saleItemDao: SaleItemDao,
    private val stockMovementDao: StockMovementDao,
    private val settingsDao: SettingsDao,
    private val customerDao: CustomerDao,
    private val customerLedgerDao: CustomerLedgerDao,
    private val salePaymentDao: SalePaymentDao,
    private val expenseDao: ExpenseDao,
    private val cashShiftDao: CashShiftDao,
    private val categoryDao: CategoryDao,
    systemLogRepository: SystemLogRepository,
    private val purchaseDao: PurchaseDao,
) {
    /**
     * Answers whether the shop has no business data, checking tables in order and returning false
     * at the first non-empty one. Each check except purchases loads the full list, so the cost
     * grows with the data present. Categories, cash shifts and settings are never consulted, so a
     * shop holding only those still counts as empty.
     */
    suspend fun isShopEmpty(shopId: String): Boolean {
        // Only products with a positive createdAt count as existing data. Products whose createdAt
        // is zero or negative do not block a restore.
        if (productDao.getAllProducts(shopId).any { it.createdAt > 0 }) return false
        if (saleDao.getAllSales(shopId).isNotEmpty()) return false
        if (stockMovementDao.getAllStockMovements(shopId).isNotEmpty()) return false
        if (customerDao.getAllCustomers(shopId).isNotEmpty()) return false
        if (customerLedgerDao.getAllLedgerEntries(shopId).isNotEmpty()) return false
        if (salePaymentDao.getAllPayments(shopId).isNotEmpty()) return false
        if (expenseDao.getAllExpenses(shopId).isNotEmpty()) return false
        // Purchases are checked by a count query rather than by loading rows.
        if (purchaseDao.countPurchases(shopId) != 0) return false
        return true
    }

    /**
     * Validates first and writes afterwards, so any failed check throws IllegalArgumentException
     * before the database is touched. The returned counts are numbers of parsed CSV rows per
     * counted table, not numbers of rows the DAOs report as inserted.
     */
    suspend fun restoreBackup(backup: BackupManifest, shopId: String): RestoreResult {
        // Only schema version 1 is accepted. Any other value, higher or lower, is rejected.
        if (backup.schemaVersion != 1) throw IllegalArgumentException("Unsupported backup version.")
        // The manifest's shop id must match the target exactly, because every converter stamps
        // rows with the target shopId and ignores any shop column in the CSV.
        if (backup.shopId != shopId) throw IllegalArgumentException("This backup belongs to shop ${backup.shopId}, not $shopId.")
        // Restore never merges into existing data. This check runs before integrity verification,
        // so a non-empty shop is reported even when the archive is damaged.
        if (!isShopEmpty(shopId)) throw IllegalArgumentException("Restore works only into an empty local shop dataset.")
        // When both sources are present, the file wins everywhere below and the in-memory bytes
        // are ignored.
        if (backup.exportZipFile == null && backup.exportZipBytes == null) throw IllegalArgumentException("Backup data is missing.")

        // The file is read in full here for checksums and then opened again inside the
        // transaction. A change to the file between the two reads would not be caught.
        if (backup.exportZipFile != null) {
            val crc = CRC32()
            val digest = MessageDigest.getInstance("SHA-256")
            // Reading in 8 KB chunks keeps memory flat for large archives. Both digests are fed
            // the same chunks in one pass.
            val buffer = ByteArray(8192)
            FileInputStream(backup.exportZipFile).use { input ->
                while (true) {
                    val bytesRead = input.read(buffer)
                    // read returns -1 only at end of stream. A zero-length read just loops again.
                    if (bytesRead == -1) break
                    // Only the first bytesRead bytes are fed in, because the buffer may still hold
                    // stale bytes from the previous, longer read.
                    crc.update(buffer, 0, bytesRead)
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val computedCrc32 = crc.value
            // Renders the digest as lowercase hex, two digits per byte. Java's formatter treats a
            // negative Byte as unsigned for %x, so the byte -1 becomes "ff" and not a
            // sign-extended value.
            val computedSha256 = digest.digest().joinToString("") { "%02x".format(it) }
            // A null crc32 in the manifest skips this check, and a null or blank sha256 skips the
            // next one. A manifest with neither passes with no integrity check at all.
            if (backup.crc32 != null && computedCrc32 != backup.crc32) {
                throw IllegalArgumentException("Backup CRC32 mismatch: expected ${backup.crc32}, got $computedCrc32")
            }
            // Hex case may differ between writer and reader, so the comparison ignores case.
            if (!backup.sha256.isNullOrBlank() &&
                !computedSha256.equals(backup.sha256, ignoreCase = true)
            ) {
                throw IllegalArgumentException("Backup SHA-256 integrity verification failed.")
            }
        } else {
            // Safe to force here, because the guard above throws when both sources are null and
            // this branch runs only when the file is null.
            val bytes = backup.exportZipBytes!!
            val crc = CRC32()
            // Unlike the file branch, the whole array is hashed at once, and SHA-256 is computed
            // only when an expected value exists.
            crc.update(bytes)
            val computedCrc32 = crc.value
            if (backup.crc32 != null && computedCrc32 != backup.crc32) {
                throw IllegalArgumentException("Backup CRC32 mismatch: expected ${backup.crc32}, got $computedCrc32")
            }
            if (!backup.sha256.isNullOrBlank()) {
                val computedSha256 = MessageDigest.getInstance("SHA-256")
                    .digest(bytes)
                    .joinToString("") { "%02x".format(it) }
                if (!computedSha256.equals(backup.sha256, ignoreCase = true)) {
                    throw IllegalArgumentException("Backup SHA-256 integrity verification failed.")
                }
            }
        }

        // One parser instance is reused for every entry in the archive.
        val csvParser = CsvParser()
        // The counters are mutated inside the transaction block. They reach the result only if the
        // whole block completes, because an exception propagates out of restoreBackup.
        var products = 0
        var sales = 0
        var customers = 0
        var payments = 0
        var expenses = 0
        var shifts = 0
        var categories = 0
        var purchases = 0
        val skippedFiles = LinkedHashSet<String>()

        // withTransaction rolls back on any exception, so a bad row or failed insert in a late
        // entry also undoes the entries already inserted.
        database.withTransaction {
            // The archive comes either from a file on disk or from an in-memory copy.
            val source: InputStream = backup.exportZipFile?.let { FileInputStream(it) }
                ?: ByteArrayInputStream(backup.exportZipBytes!!)
            // Entries are handled in whatever order the archive stores them. The transaction lets
            // rows be inserted in any order, provided the schema enforces no constraint between
            // tables before commit.
            ZipInputStream(source).use { zip ->
                while (true) {
                    // nextEntry returns null after the last entry, which ends the loop. Each call
                    // also closes the previous entry.
                    val entry = zip.nextEntry ?: break
                    // readBytes reads only up to the end of the current entry, and the whole entry
                    // is held in memory as one UTF-8 string before parsing. Every entry is parsed,
                    // including ones later ignored.
                    val rows = csvParser.parse(String(zip.readBytes(), Charsets.UTF_8))
                    // Names must match exactly. An entry in a folder, such as "data/products.csv",
                    // falls to the else branch and inserts nothing. If the same name appears
                    // twice, both copies are inserted and counted.
                    when (entry.name) {
                        "categories.csv" -> {
                            // Each table's rows are inserted as one batch through its DAO.
                            categoryDao.insertAll(rows.map { it.toCategoryEntity(shopId) })
                            categories += rows.size
                        }
                        "products.csv" -> {
                            productDao.insertAll(rows.map { it.toProductEntity(shopId) })
                            products += rows.size
                        }
                        "sales.csv" -> {
                            saleDao.insertAll(rows.map { it.toSaleEntity(shopId) })
                            sales += rows.size
                        }
                        "sale_items.csv" -> saleItemDao.insertAll(rows.map { it.toSaleItemEntity(shopId) })
                        "stock_movements.csv" -> stockMovementDao.insertAll(rows.map { it.toStockMovementEntity(shopId) })
                        "customers.csv" -> {
                            customerDao.insertAll(rows.map { it.toCustomerEntity(shopId) })
                            customers += rows.size
                        }
                        "customer_ledger.csv" -> customerLedgerDao.insertAll(rows.map { it.toCustomerLedgerEntity(shopId) })
                        "sale_payments.csv" -> {
                            salePaymentDao.insertAll(rows.map { it.toSalePaymentEntity(shopId) })
                            payments += rows.size
                        }
                        "expenses.csv" -> {
                            expenseDao.insertAll(rows.map { it.toExpenseEntity(shopId) })
                            expenses += rows.size
                        }
                        "cash_shifts.csv" -> {
                            cashShiftDao.insertAll(rows.map { it.toCashShiftEntity(shopId) })
                            shifts += rows.size
                        }
                        "settings.csv" -> rows.firstOrNull()?.let { settingsDao.upsert(it.toSettingsEntity(shopId)) }
                        "purchases.csv" -> {
                            purchaseDao.insertAll(rows.map { it.toPurchaseEntity(shopId) })
                            purchases += rows.size
                        }
                        "purchase_items.csv" -> purchaseDao.insertItems(rows.map { it.toPurchaseItemEntity(shopId) })
                        else -> skippedFiles.add(entry.name)
                    }
                }
            }
        }

        // The counts are passed by position, so their order must match RestoreResult's constructor
        // parameters.
        return RestoreResult(
            backup.shopId,
            products,
            sales,
            customers,
            payments,
            expenses,
            shifts,
            categories,
            purchases,
        )
    }
    /** The payments of all the shop's sales. */
    private suspend fun SalePaymentDao.getAllPayments(shopId: String) =
        getPaymentsForSales(shopId, saleDao.getSalesForShop(shopId).map { it.id })

    /**
     * The converters below share one pattern. Text columns are taken raw, with missing keys as
     * empty strings. Numeric decimal columns go through sanitizeCsvCell, so a cell like "'-4.50"
     * still parses. Minor-unit, boolean, integer and timestamp columns are parsed raw, so
     * surrounding spaces or a guard quote make them unparseable and trigger the fallback. Booleans
     * use toBooleanStrictOrNull, which accepts only "true" and "false" exactly, so "TRUE" or "1"
     * falls back to the default. Every row also gets the caller's shopId.
     */
    companion object {
        // Drops the leading quote that guards cells against spreadsheet formula injection.
        private fun sanitizeCsvCell(value: String): String {
            // Trimming applies to every sanitized value, so " 12.5 " parses as 12.5.
            val trimmed = value.trim()
            // The length check leaves a lone "'" unchanged instead of indexing past its end.
            if (trimmed.startsWith("'") && trimmed.length > 1) {
                val next = trimmed[1]
                // Only these four leading characters trigger removal. For example, "'=SUM(A1)"
                // becomes "=SUM(A1)", while "'abc" keeps its quote.
                if (next in listOf('=', '+', '-', '@')) {
                    return trimmed.substring(1)
                }
            }
            return trimmed
        }

        /**
         * Maps a product row. When pricePaise is absent or unparseable, it is derived from price
         * through CurrencyMath.toMinorUnits, so "12.50" with no pricePaise column stores price
         * 12.5 and the converted minor units. The same rule applies to purchasePricePaise. A blank
         * measurementUnit becomes "UNIT". Missing createdAt and updatedAt each take the current
         * time separately, so they can differ by a few milliseconds.
         */
        private fun HashMap<String, String>.toProductEntity(shopId: String) = ProductEntity(
            id = this["id"].orEmpty(),
            shopId = shopId,
            name = this["name"].orEmpty(),
            sku = this["sku"].orEmpty(),
            barcode = this["barcode"].orEmpty(),
            price = sanitizeCsvCell(this["price"].orEmpty()).toDoubleOrNull() ?: 0.0,
            pricePaise = this["pricePaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["price"].orEmpty()).toDoubleOrNull() ?: 0.0),
            purchasePrice = sanitizeCsvCell(this["purchasePrice"].orEmpty()).toDoubleOrNull() ?: 0.0,
            purchasePricePaise = this["purchasePricePaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["purchasePrice"].orEmpty()).toDoubleOrNull() ?: 0.0),
            stockQuantity = sanitizeCsvCell(this["stockQuantity"].orEmpty()).toDoubleOrNull() ?: 0.0,
            measurementUnit = this["measurementUnit"].orEmpty().ifBlank { "UNIT" },
            imagePath = this["imagePath"].orEmpty(),
            category = this["category"].orEmpty(),
            brand = this["brand"].orEmpty(),
            isActive = this["isActive"]?.toBooleanStrictOrNull() ?: true,
            createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            updatedAt = this["updatedAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            syncStatus = "PENDING",
        )

        /**
         * Maps a sale row. clientSaleId falls back to id when blank, and every amount pairs a
         * decimal column with a minor-unit column derived from it when absent. Blank optional ids
         * and note become null rather than empty strings. Cash received and change returned stay
         * null when missing instead of defaulting to zero.
         */
        private fun HashMap<String, String>.toSaleEntity(shopId: String) = SaleEntity(
            id = this["id"].orEmpty(),
            clientSaleId = this["clientSaleId"].orEmpty().ifBlank { this["id"].orEmpty() },
            shopId = shopId,
            receiptNumber = this["receiptNumber"].orEmpty(),
            subtotal = sanitizeCsvCell(this["subtotal"].orEmpty()).toDoubleOrNull() ?: 0.0,
            subtotalPaise = this["subtotalPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["subtotal"].orEmpty()).toDoubleOrNull() ?: 0.0),
            taxAmount = sanitizeCsvCell(this["taxAmount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            taxAmountPaise = this["taxAmountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["taxAmount"].orEmpty()).toDoubleOrNull() ?: 0.0),
            discountAmount = sanitizeCsvCell(this["discountAmount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            discountAmountPaise = this["discountAmountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["discountAmount"].orEmpty()).toDoubleOrNull() ?: 0.0),
            deliveryChargeAmount = sanitizeCsvCell(this["deliveryChargeAmount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            deliveryChargeAmountPaise = this["deliveryChargeAmountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["deliveryChargeAmount"].orEmpty()).toDoubleOrNull() ?: 0.0),
            packingChargeAmount = sanitizeCsvCell(this["packingChargeAmount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            packingChargeAmountPaise = this["packingChargeAmountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["packingChargeAmount"].orEmpty()).toDoubleOrNull() ?: 0.0),
            totalAmount = sanitizeCsvCell(this["totalAmount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            totalAmountPaise = this["totalAmountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(sanitizeCsvCell(this["totalAmount"].orEmpty()).toDoubleOrNull() ?: 0.0),
            paymentMode = this["paymentMode"].orEmpty(),
            customerId = this["customerId"].orEmpty().ifBlank { null },
            paymentStatus = this["paymentStatus"].orEmpty().ifBlank { "PAID" },
            cashierId = this["cashierId"].orEmpty().ifBlank { "restored" },
            createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            syncStatus = "PENDING",
            note = this["note"].orEmpty().ifBlank { null },
            orderType = this["orderType"].orEmpty().ifBlank { "STANDARD" },
            tableId = this["tableId"].orEmpty().ifBlank { null },
            kitchenTicketId = this["kitchenTicketId"].orEmpty().ifBlank { null },
            terminalType = this["terminalType"].orEmpty().ifBlank { "POS" },
            status = this["status"].orEmpty().ifBlank {
                // A blank status is inferred, and cancellation wins over parking. For example,
                // paymentStatus "CANCELLED" with orderType "PARKED" gives "REJECTED". A blank
                // paymentStatus counts as "PAID", and a blank orderType counts as "STANDARD",
                // which gives "COMPLETED".
                when {
                    this["paymentStatus"].orEmpty().ifBlank { "PAID" } == "CANCELLED" -> "REJECTED"
                    this["orderType"].orEmpty().ifBlank { "STANDARD" } == "PARKED" -> "IN_PROGRESS"
                    else -> "COMPLETED"
                }
            },
            cashReceivedAmount = sanitizeCsvCell(this["cashReceivedAmount"].orEmpty()).toDoubleOrNull(),
            changeReturnedAmount = sanitizeCsvCell(this["changeReturnedAmount"].orEmpty()).toDoubleOrNull(),
            billedByStaffName = this["billedByStaffName"].orEmpty().ifBlank { null },
        )

        /**
         * Maps a sale-line row. Unit price and unit cost are floored at zero before their minor
         * units are derived, so "-3" stores 0.0 and its converted minor units. lineTotal is not
         * floored, so a negative line total is kept as written.
         */
        private fun HashMap<String, String>.toSaleItemEntity(shopId: String): SaleItemEntity {
            val unitPrice = sanitizeCsvCell(this["unitPrice"].orEmpty()).toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0
            val lineTotal = sanitizeCsvCell(this["lineTotal"].orEmpty()).toDoubleOrNull() ?: 0.0
            val unitCost = sanitizeCsvCell(this["unitCost"].orEmpty()).toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0
            return SaleItemEntity(
                id = this["id"].orEmpty(),
                shopId = shopId,
                saleId = this["saleId"].orEmpty(),
                productId = this["productId"].orEmpty(),
                productName = this["productName"].orEmpty(),
                quantity = sanitizeCsvCell(this["quantity"].orEmpty()).toDoubleOrNull() ?: 0.0,
                measurementUnit = this["measurementUnit"].orEmpty().ifBlank { "UNIT" },
                unitPrice = unitPrice,
                unitPricePaise = this["unitPricePaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(unitPrice),
                lineTotal = lineTotal,
                lineTotalPaise = this["lineTotalPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(lineTotal),
                unitCost = unitCost,
                unitCostPaise = this["unitCostPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(unitCost),
            )
        }

        /**
         * Maps a stock movement row. clientMovementId falls back to id, and a blank saleId becomes
         * null so movements without a sale stay unlinked.
         */
        private fun HashMap<String, String>.toStockMovementEntity(shopId: String) = StockMovementEntity(
            id = this["id"].orEmpty(),
            clientMovementId = this["clientMovementId"].orEmpty().ifBlank { this["id"].orEmpty() },
            shopId = shopId,
            productId = this["productId"].orEmpty(),
            saleId = this["saleId"].orEmpty().ifBlank { null },
            quantityDelta = sanitizeCsvCell(this["quantityDelta"].orEmpty()).toDoubleOrNull() ?: 0.0,
            movementType = this["movementType"].orEmpty(),
            reason = this["reason"].orEmpty(),
            createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            syncStatus = "PENDING",
        )

        /**
         * Maps a customer row. The CSV column "name" fills name, and phone is sanitized so a
         * guarded "'+91…" keeps its plus sign without the quote.
         */
        private fun HashMap<String, String>.toCustomerEntity(shopId: String) = CustomerEntity(
            id = this["id"].orEmpty(),
            shopId = shopId,
            name = this["name"].orEmpty(),
            phone = sanitizeCsvCell(this["phone"].orEmpty()),
            isActive = this["isActive"]?.toBooleanStrictOrNull() ?: true,
            createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            updatedAt = this["updatedAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            syncStatus = "PENDING",
        )

        /**
         * Maps a customer ledger entry. Only saleId becomes null when blank, while note stays an
         * empty string.
         */
        private fun HashMap<String, String>.toCustomerLedgerEntity(shopId: String) = CustomerLedgerEntity(
            id = this["id"].orEmpty(),
            shopId = shopId,
            customerId = this["customerId"].orEmpty(),
            saleId = this["saleId"].orEmpty().ifBlank { null },
            amount = sanitizeCsvCell(this["amount"].orEmpty()).toDoubleOrNull() ?: 0.0,
            entryType = this["entryType"].orEmpty(),
            note = this["note"].orEmpty(),
            createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            syncStatus = "PENDING",
        )

        /**
         * Maps a payment row. A blank id gets a random UUID, so restoring the same file into two
         * shops gives these rows different ids. A blank method defaults to "CASH".
         */
        private fun HashMap<String, String>.toSalePaymentEntity(shopId: String): SalePaymentEntity {
            val amount = sanitizeCsvCell(this["amount"].orEmpty()).toDoubleOrNull() ?: 0.0
            return SalePaymentEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                shopId = shopId,
                saleId = this["saleId"].orEmpty(),
                method = this["method"].orEmpty().ifBlank { "CASH" },
                amount = amount,
                amountPaise = this["amountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(amount),
                createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
                syncStatus = "PENDING",
            )
        }

        /**
         * Maps an expense row. It defaults category to "OTHER" and paymentSource to "CASH", and a
         * blank purchaseId becomes null.
         */
        private fun HashMap<String, String>.toExpenseEntity(shopId: String): ExpenseEntity {
            val amount = sanitizeCsvCell(this["amount"].orEmpty()).toDoubleOrNull() ?: 0.0
            return ExpenseEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                shopId = shopId,
                amount = amount,
                amountPaise = this["amountPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(amount),
                category = this["category"].orEmpty().ifBlank { "OTHER" },
                paymentSource = this["paymentSource"].orEmpty().ifBlank { "CASH" },
                note = this["note"].orEmpty(),
                createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
                syncStatus = "PENDING",
                purchaseId = this["purchaseId"].orEmpty().ifBlank { null },
            )
        }

        /**
         * Maps a cash shift row. closedAt and the closing figures stay null when missing.
         * countedCashPaise is derived only when countedCash parsed, so both stay null together
         * when neither column has a value. A blank status becomes "CLOSED".
         */
        private fun HashMap<String, String>.toCashShiftEntity(shopId: String): CashShiftEntity {
            val openingFloat = sanitizeCsvCell(this["openingFloat"].orEmpty()).toDoubleOrNull() ?: 0.0
            val countedCash = sanitizeCsvCell(this["countedCash"].orEmpty()).toDoubleOrNull()
            return CashShiftEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                shopId = shopId,
                openedAt = this["openedAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
                openingFloat = openingFloat,
                openingFloatPaise = this["openingFloatPaise"]?.toLongOrNull() ?: CurrencyMath.toMinorUnits(openingFloat),
                closedAt = this["closedAt"]?.toLongOrNull(),
                cashSales = sanitizeCsvCell(this["cashSales"].orEmpty()).toDoubleOrNull(),
                cashExpenses = sanitizeCsvCell(this["cashExpenses"].orEmpty()).toDoubleOrNull(),
                expectedCash = sanitizeCsvCell(this["expectedCash"].orEmpty()).toDoubleOrNull(),
                countedCash = countedCash,
                countedCashPaise = this["countedCashPaise"]?.toLongOrNull() ?: countedCash?.let { CurrencyMath.toMinorUnits(it, null) },
                status = this["status"].orEmpty().ifBlank { "CLOSED" },
                cashierId = this["cashierId"].orEmpty(),
                note = this["note"].orEmpty(),
                createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
                syncStatus = "PENDING",
            )
        }

        /**
         * Maps the single settings row into the full settings record. Each absent or unparseable
         * flag takes the fixed default shown, so a settings file from a build with fewer columns
         * still restores. Phone is the only sanitized text field. Blank Bluetooth addresses and
         * the kitchen network address become null, while integer fields such as paper widths and
         * the kitchen port use their listed defaults.
         */
        private fun HashMap<String, String>.toSettingsEntity(shopId: String) = SettingsEntity(
            shopId = shopId,
            shopName = this["shopName"].orEmpty(),
            ownerName = this["ownerName"].orEmpty(),
            contactPhone = sanitizeCsvCell(this["contactPhone"].orEmpty()),
            contactEmail = this["contactEmail"].orEmpty(),
            city = this["city"].orEmpty(),
            country = this["country"].orEmpty(),
            streetAddress = this["streetAddress"].orEmpty(),
            state = this["state"].orEmpty(),
            postalCode = this["postalCode"].orEmpty(),
            tagline = this["tagline"].orEmpty(),
            businessLicenseNumber = this["businessLicenseNumber"].orEmpty(),
            printBusinessLicenseEnabled = this["printBusinessLicenseEnabled"]?.toBooleanStrictOrNull() ?: true,
            printPhoneEnabled = this["printPhoneEnabled"]?.toBooleanStrictOrNull() ?: true,
            printEmailEnabled = this["printEmailEnabled"]?.toBooleanStrictOrNull() ?: true,
            printAddressEnabled = this["printAddressEnabled"]?.toBooleanStrictOrNull() ?: true,
            printTaxIdEnabled = this["printTaxIdEnabled"]?.toBooleanStrictOrNull() ?: true,
            printTaglineEnabled = this["printTaglineEnabled"]?.toBooleanStrictOrNull() ?: true,
            printPaymentModeEnabled = this["printPaymentModeEnabled"]?.toBooleanStrictOrNull() ?: true,
            printTotalItemsEnabled = this["printTotalItemsEnabled"]?.toBooleanStrictOrNull() ?: true,
            printCustomerNameEnabled = this["printCustomerNameEnabled"]?.toBooleanStrictOrNull() ?: true,
            taxId = this["taxId"].orEmpty(),
            taxType = this["taxType"].orEmpty(),
            appLanguageCode = this["appLanguageCode"].orEmpty(),
            currencyCode = this["currencyCode"].orEmpty().ifBlank { app.currency.CurrencyFormatter.currencyForCountry("") },
            taxEnabled = this["taxEnabled"]?.toBooleanStrictOrNull() ?: false,
            taxInclusive = this["taxInclusive"]?.toBooleanStrictOrNull() ?: false,
            taxRatePercent = sanitizeCsvCell(this["taxRatePercent"].orEmpty()).toDoubleOrNull() ?: 0.0,
            globalDiscountEnabled = this["globalDiscountEnabled"]?.toBooleanStrictOrNull() ?: false,
            globalDiscountPercent = sanitizeCsvCell(this["globalDiscountPercent"].orEmpty()).toDoubleOrNull() ?: 0.0,
            receiptFooter = this["receiptFooter"].orEmpty(),
            cashPaymentEnabled = this["cashPaymentEnabled"]?.toBooleanStrictOrNull() ?: true,
            upiPaymentEnabled = this["upiPaymentEnabled"]?.toBooleanStrictOrNull() ?: true,
            payLaterEnabled = this["payLaterEnabled"]?.toBooleanStrictOrNull() ?: true,
            logoImagePath = this["logoImagePath"].orEmpty(),
            printLogoEnabled = this["printLogoEnabled"]?.toBooleanStrictOrNull() ?: false,
            printShopNameWithLogo = this["printShopNameWithLogo"]?.toBooleanStrictOrNull() ?: true,
            merchantPaymentDisplayName = this["merchantPaymentDisplayName"].orEmpty(),
            merchantPaymentQrContent = this["merchantPaymentQrContent"].orEmpty(),
            printPaymentQrEnabled = this["printPaymentQrEnabled"]?.toBooleanStrictOrNull() ?: true,
            printerConnectionType = this["printerConnectionType"].orEmpty().ifBlank { "NONE" },
            printerPaperWidthMm = this["printerPaperWidthMm"]?.toIntOrNull() ?: 58,
            printerDisplayName = this["printerDisplayName"].orEmpty(),
            bluetoothPrinterAddress = this["bluetoothPrinterAddress"].orEmpty().ifBlank { null },
            usbVendorId = this["usbVendorId"]?.toIntOrNull(),
            usbProductId = this["usbProductId"]?.toIntOrNull(),
            paymentSuccessAudioMode = this["paymentSuccessAudioMode"].orEmpty().ifBlank { "CHIME_ONLY" },
            printerActiveShiftEnabled = this["printerActiveShiftEnabled"]?.toBooleanStrictOrNull() ?: false,
            autoBackupEnabled = this["autoBackupEnabled"]?.toBooleanStrictOrNull() ?: true,
            telemetryConsentGiven = this["telemetryConsentGiven"]?.toBooleanStrictOrNull() ?: true,
            invoiceTemplate = this["invoiceTemplate"].orEmpty().ifBlank { "DEFAULT" },
            autoPrintReceiptEnabled = this["autoPrintReceiptEnabled"]?.toBooleanStrictOrNull() ?: true,
            useSeparateKitchenPrinter = this["useSeparateKitchenPrinter"]?.toBooleanStrictOrNull() ?: false,
            kitchenPrinterConnectionType = this["kitchenPrinterConnectionType"].orEmpty().ifBlank { "NONE" },
            kitchenPrinterDisplayName = this["kitchenPrinterDisplayName"].orEmpty(),
            kitchenBluetoothPrinterAddress = this["kitchenBluetoothPrinterAddress"].orEmpty().ifBlank { null },
            kitchenUsbVendorId = this["kitchenUsbVendorId"]?.toIntOrNull(),
            kitchenUsbProductId = this["kitchenUsbProductId"]?.toIntOrNull(),
            kitchenNetworkIp = this["kitchenNetworkIp"].orEmpty().ifBlank { null },
            kitchenNetworkPort = this["kitchenNetworkPort"]?.toIntOrNull() ?: 9100,
            kitchenPaperWidthMm = this["kitchenPaperWidthMm"]?.toIntOrNull() ?: 58,
            staffMembersJson = this["staffMembersJson"].orEmpty(),
            printBilledByEnabled = this["printBilledByEnabled"]?.toBooleanStrictOrNull() ?: true,
            defaultStaffName = this["defaultStaffName"].orEmpty(),
            updatedAt = this["updatedAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
        )

        /**
         * Maps a category row. The current time is read once, so missing createdAt and updatedAt
         * get the same value.
         */
        private fun HashMap<String, String>.toCategoryEntity(shopId: String): CategoryEntity {
            val now = System.currentTimeMillis()
            return CategoryEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                shopId = shopId,
                name = this["name"].orEmpty(),
                sortOrder = this["sortOrder"]?.toIntOrNull() ?: 0,
                isActive = this["isActive"]?.toBooleanStrictOrNull() ?: true,
                createdAt = this["createdAt"]?.toLongOrNull() ?: now,
                updatedAt = this["updatedAt"]?.toLongOrNull() ?: now,
            )
        }

        /**
         * Maps a purchase header. A missing purchaseDate and updatedAt both fall back to the row's
         * createdAt, itself the current time when absent, so the three stay equal for rows without
         * timestamps.
         */
        private fun HashMap<String, String>.toPurchaseEntity(shopId: String): PurchaseEntity {
            val amount = sanitizeCsvCell(this["totalAmount"].orEmpty()).toDoubleOrNull() ?: 0.0
            val now = System.currentTimeMillis()
            val createdAt = this["createdAt"]?.toLongOrNull() ?: now
            return PurchaseEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                shopId = shopId,
                purchaseNumber = this["purchaseNumber"].orEmpty(),
                supplierName = this["supplierName"].orEmpty(),
                invoiceNumber = this["invoiceNumber"].orEmpty().ifBlank { null },
                purchaseDate = this["purchaseDate"]?.toLongOrNull() ?: createdAt,
                totalAmount = amount,
                totalAmountPaise = this["totalAmountPaise"]?.toLongOrNull() ?: Math.rint(100.0 * amount).toLong(),
                paymentStatus = this["paymentStatus"].orEmpty().ifBlank { "PAID" },
                paymentMode = this["paymentMode"].orEmpty().ifBlank { "CASH" },
                itemCount = this["itemCount"]?.toIntOrNull() ?: 0,
                totalQuantity = sanitizeCsvCell(this["totalQuantity"].orEmpty()).toDoubleOrNull() ?: 0.0,
                notes = this["notes"].orEmpty(),
                createdAt = createdAt,
                updatedAt = this["updatedAt"]?.toLongOrNull() ?: createdAt,
                syncStatus = "PENDING",
            )
        }

        /**
         * Maps a purchase line. Unlike the other converters, it sets no syncStatus. Its minor-unit
         * fallbacks also round with Math.rint, like the purchase header.
         */
        private fun HashMap<String, String>.toPurchaseItemEntity(shopId: String): PurchaseItemEntity {
            val qty = sanitizeCsvCell(this["quantity"].orEmpty()).toDoubleOrNull() ?: 0.0
            val unitCost = sanitizeCsvCell(this["unitCost"].orEmpty()).toDoubleOrNull() ?: 0.0
            // A missing totalCost is computed from the parsed parts. For example, quantity 3 and
            // unitCost 2.5 give 7.5, which later becomes 750 in totalCostPaise.
            val totalCost = sanitizeCsvCell(this["totalCost"].orEmpty()).toDoubleOrNull() ?: (qty * unitCost)
            return PurchaseItemEntity(
                id = this["id"].orEmpty().ifBlank { java.util.UUID.randomUUID().toString() },
                purchaseId = this["purchaseId"].orEmpty(),
                shopId = shopId,
                productId = this["productId"].orEmpty(),
                productName = this["productName"].orEmpty(),
                barcode = this["barcode"].orEmpty().ifBlank { null },
                quantity = qty,
                unitCost = unitCost,
                unitCostPaise = this["unitCostPaise"]?.toLongOrNull() ?: Math.rint(unitCost * 100).toLong(),
                totalCost = totalCost,
                totalCostPaise = this["totalCostPaise"]?.toLongOrNull() ?: Math.rint(totalCost * 100).toLong(),
                createdAt = this["createdAt"]?.toLongOrNull() ?: System.currentTimeMillis(),
            )
        }
    }
}

// The names this file's calls use, over the DAOs as the data layer names them.
private suspend fun SaleDao.getAllSales(shopId: String) = getSalesForShop(shopId)

private suspend fun SaleDao.insertAll(sales: List<SaleEntity>) = upsertAll(sales)

private suspend fun StockMovementDao.getAllStockMovements(shopId: String) = getMovementsForShop(shopId)

private suspend fun CustomerDao.getAllCustomers(shopId: String) = getCustomerIds(shopId)

private suspend fun CustomerDao.insertAll(customers: List<CustomerEntity>) = insertCustomers(ArrayList(customers))

private suspend fun ExpenseDao.getAllExpenses(shopId: String) = getAllForShop(shopId)

private suspend fun CategoryDao.insertAll(categories: List<CategoryEntity>) = upsertCategories(categories)

private suspend fun SettingsDao.upsert(settings: SettingsEntity) = insert(settings)

/** Minor units of [amount] in the default (two-digit) currency. */
private fun CurrencyMath.toMinorUnits(amount: Double): Long = toMinorUnits(amount, null)
