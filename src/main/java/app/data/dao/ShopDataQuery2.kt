/*
 * Reads, counts, updates and deletes one shop's rows in the notifications, print_jobs,
 * printer_health, products, purchases and purchase_items tables, and ranks products from sales
 * aggregates, all over a SqlConnection. An instance holds one text argument and one integer
 * selector, and invoke sends the connection to exactly one private method chosen by that selector.
 * Each method prepares its own statement, binds the argument (twice for the sales joins), steps
 * through the rows, maps columns by name into entities or plain values, and closes the statement
 * in a finally block. The two constructor values are the only shared state, and nothing changes
 * them.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection as SqlConnection
import androidx.sqlite.SQLiteStatement as SqlStatement
import app.sqlite.util.StatementColumns
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity

/**
 * Runs one of several queries, chosen by [kind]. [argument] is bound as the shop id,
 * or as the row id for the single-row lookups and updates.
 */
class ShopDataQuery2(
    val argument: String,
    val kind: Int,

) : (Any) -> Any? {
    /**
     * Maps the printer_health row whose shopId equals argument into a PrinterHealthEntity, or
     * returns null when no row matches. There is a LIMIT 1 and no ORDER BY, so if several rows
     * shared a shopId, SQLite would choose which one comes back. The untyped connection is cast to
     * SqlConnection before anything runs, so any other object fails with a ClassCastException
     * before a statement exists. That is why the cast sits outside the try block: there is nothing
     * to close yet.
     */
    private fun selectPrinterHealth(_connection: Any): PrinterHealthEntity? {
        val _sql: String = "SELECT * FROM printer_health WHERE shopId = ? LIMIT 1"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            // SQL parameters are numbered from 1. The single placeholder in the WHERE clause takes
            // the shop id, and the column reads below use separate result indexes.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Each column position is looked up by name once, before the first step, and reused
            // for the row read. The order of columns in SELECT * therefore does not matter, but
            // every name string here must match the table's column name exactly.
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfPrinterConnectionType: Int =
                    StatementColumns.columnIndex(_stmt, "printerConnectionType")
            val _columnIndexOfPrinterDisplayName: Int =
                    StatementColumns.columnIndex(_stmt, "printerDisplayName")
            val _columnIndexOfLastKnownState: Int =
                    StatementColumns.columnIndex(_stmt, "lastKnownState")
            val _columnIndexOfLastMessage: Int = StatementColumns.columnIndex(_stmt, "lastMessage")
            val _columnIndexOfLastProbeAt: Int = StatementColumns.columnIndex(_stmt, "lastProbeAt")
            val _columnIndexOfLastSuccessAt: Int =
                    StatementColumns.columnIndex(_stmt, "lastSuccessAt")
            val _columnIndexOfActiveShiftEnabled: Int =
                    StatementColumns.columnIndex(_stmt, "activeShiftEnabled")
            val _columnIndexOfHasPendingPrintJob: Int =
                    StatementColumns.columnIndex(_stmt, "hasPendingPrintJob")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            // A false step means no printer_health row exists for this shop. The null result then
            // goes back to the caller through invoke unchanged, so callers of kinds 6 and 7 must
            // handle null.
            val _result: PrinterHealthEntity?
            if (_stmt.step()) {
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpPrinterConnectionType: String
                _tmpPrinterConnectionType = _stmt.getText(_columnIndexOfPrinterConnectionType)
                val _tmpPrinterDisplayName: String
                _tmpPrinterDisplayName = _stmt.getText(_columnIndexOfPrinterDisplayName)
                val _tmpLastKnownState: String
                _tmpLastKnownState = _stmt.getText(_columnIndexOfLastKnownState)
                val _tmpLastMessage: String
                _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
                // lastProbeAt and lastSuccessAt are the only nullable columns of this row. isNull
                // is tested before getLong, so a SQL NULL stays a Kotlin null and is never turned
                // into a number. The four text columns above are read without such a test.
                val _tmpLastProbeAt: Long?
                if (_stmt.isNull(_columnIndexOfLastProbeAt)) {
                    _tmpLastProbeAt = null
                } else {
                    _tmpLastProbeAt = _stmt.getLong(_columnIndexOfLastProbeAt)
                }
                val _tmpLastSuccessAt: Long?
                if (_stmt.isNull(_columnIndexOfLastSuccessAt)) {
                    _tmpLastSuccessAt = null
                } else {
                    _tmpLastSuccessAt = _stmt.getLong(_columnIndexOfLastSuccessAt)
                }
                val _tmpActiveShiftEnabled: Boolean
                // Flags are stored as integers, and any nonzero value counts as true: 1 or 2 gives
                // true, and only 0 gives false. The Long is narrowed to Int first, and toInt keeps
                // only the low 32 bits. A stored 4294967296 would therefore become 0 and read as
                // false.
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfActiveShiftEnabled).toInt()
                _tmpActiveShiftEnabled = _tmp != 0
                val _tmpHasPendingPrintJob: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasPendingPrintJob).toInt()
                _tmpHasPendingPrintJob = _tmp_1 != 0
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                // Named arguments tie each value to its constructor parameter. Reordering the
                // reads above, or the entity's parameters, does not shift values between fields.
                _result = PrinterHealthEntity(
                        shopId = _tmpShopId,
                        printerConnectionType = _tmpPrinterConnectionType,
                        printerDisplayName = _tmpPrinterDisplayName,
                        lastKnownState = _tmpLastKnownState,
                        lastMessage = _tmpLastMessage,
                        lastProbeAt = _tmpLastProbeAt,
                        lastSuccessAt = _tmpLastSuccessAt,
                        activeShiftEnabled = _tmpActiveShiftEnabled,
                        hasPendingPrintJob = _tmpHasPendingPrintJob,
                        updatedAt = _tmpUpdatedAt,
                )
            } else {
                _result = null
            }
            // The return sits inside the try, so the finally block still closes the statement
            // after the entity or the null has been computed. An exception thrown while mapping a
            // column also passes through the same close.
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Counts the shop's print_jobs rows whose status equals the text FAILED_NEEDS_USER. Under
     * SQLite's default binary collation the match is case-sensitive, so a row holding
     * failed_needs_user in lower case is not counted. The status is bound as a second parameter
     * rather than written into the SQL, and parameter 2 follows placeholder order: shop id first,
     * status second.
     */
    private fun countFailedPrintJobs(_connection: Any): Int {
        val _sql: String = "\n        SELECT COUNT(*) FROM print_jobs\n        WHERE shopId = ?\n          AND status = ?\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 2
            _stmt.bindText(_argIndex, "FAILED_NEEDS_USER")
            val _result: Int
            // COUNT(*) without GROUP BY yields exactly one row even when nothing matches, so the
            // first step normally succeeds and returns 0 for an empty shop. The else branch covers
            // only the case where step reports no row at all.
            if (_stmt.step()) {
                val _tmp: Int
                // The only result column is at index 0. The Long count is narrowed with toInt,
                // which keeps the low 32 bits, so a count above 2147483647 would wrap to a
                // negative Int.
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Fetches one print_jobs row by its id, which for this kind is the argument in place of a shop
     * id, and maps all twelve columns into a PrintJobEntity. It returns null when no row has that
     * id. Because of LIMIT 1, a duplicated id would still yield a single entity.
     */
    private fun selectPrintJobById(_connection: Any): PrintJobEntity? {
        val _sql: String = "SELECT * FROM print_jobs WHERE id = ? LIMIT 1"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Twelve column positions are resolved here by name, all before the first step. A
            // column added to print_jobs is ignored until it is looked up here and passed to
            // PrintJobEntity below.
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfSaleId: Int = StatementColumns.columnIndex(_stmt, "saleId")
            val _columnIndexOfJobType: Int = StatementColumns.columnIndex(_stmt, "jobType")
            val _columnIndexOfPayload: Int = StatementColumns.columnIndex(_stmt, "payload")
            val _columnIndexOfPrinterConnectionType: Int =
                    StatementColumns.columnIndex(_stmt, "printerConnectionType")
            val _columnIndexOfPrinterDisplayName: Int =
                    StatementColumns.columnIndex(_stmt, "printerDisplayName")
            val _columnIndexOfStatus: Int = StatementColumns.columnIndex(_stmt, "status")
            val _columnIndexOfAttempts: Int = StatementColumns.columnIndex(_stmt, "attempts")
            val _columnIndexOfLastError: Int = StatementColumns.columnIndex(_stmt, "lastError")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _result: PrintJobEntity?
            if (_stmt.step()) {
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                // saleId and lastError are the two nullable columns of a print job; every other
                // text column is read without an isNull test. A job with no sale has a SQL NULL
                // saleId, which becomes a Kotlin null, while an empty-string saleId stays an empty
                // string.
                val _tmpSaleId: String?
                if (_stmt.isNull(_columnIndexOfSaleId)) {
                    _tmpSaleId = null
                } else {
                    _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                }
                val _tmpJobType: String
                _tmpJobType = _stmt.getText(_columnIndexOfJobType)
                val _tmpPayload: String
                _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                val _tmpPrinterConnectionType: String
                _tmpPrinterConnectionType = _stmt.getText(_columnIndexOfPrinterConnectionType)
                val _tmpPrinterDisplayName: String
                _tmpPrinterDisplayName = _stmt.getText(_columnIndexOfPrinterDisplayName)
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                // attempts is stored as an integer and narrowed from Long to Int. A stored 3
                // arrives as 3, and only values beyond Int range would wrap.
                val _tmpAttempts: Int
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfAttempts).toInt()
                _tmpAttempts = _tmp
                val _tmpLastError: String?
                if (_stmt.isNull(_columnIndexOfLastError)) {
                    _tmpLastError = null
                } else {
                    _tmpLastError = _stmt.getText(_columnIndexOfLastError)
                }
                // createdAt and updatedAt are read as raw Long values with no unit conversion, so
                // the entity gets exactly what was stored.
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                _result = PrintJobEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        saleId = _tmpSaleId,
                        jobType = _tmpJobType,
                        payload = _tmpPayload,
                        printerConnectionType = _tmpPrinterConnectionType,
                        printerDisplayName = _tmpPrinterDisplayName,
                        status = _tmpStatus,
                        attempts = _tmpAttempts,
                        lastError = _tmpLastError,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                )
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Sets isRead to 1 on the notification whose id equals argument. A single step runs the
     * UPDATE, and its return value is ignored. An id that matches no row changes nothing and
     * raises no error. Running it twice leaves the same state, because it always writes the
     * constant 1. Nothing here ever sets isRead back to 0.
     */
    private fun markNotificationRead(_connection: Any) {
        val _sql: String = "UPDATE notifications SET isRead = 1 WHERE id = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // For an UPDATE, one step executes the whole statement; no rows come back to read, so
            // the method returns Unit.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Removes every print_jobs row of the shop in one statement, whatever its status. The number
     * of deleted rows is not reported, and invoke returns Unit for kind 3. printer_health and
     * notifications are untouched; each of those tables is changed only through its own kinds.
     */
    private fun deletePrintJobs(_connection: Any) {
        val _sql: String = "DELETE FROM print_jobs WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Lists every notification of the shop, read and unread alike, newest createdAt first. Rows
     * with equal createdAt come back in an order SQLite chooses. A shop with no notifications
     * yields an empty list, never null. Filtering by isRead is left to the caller, which receives
     * the flag in each entity.
     */
    private fun selectNotifications(_connection: Any): ArrayList<NotificationEntity> {
        val _sql: String = "SELECT * FROM notifications WHERE shopId = ? ORDER BY createdAt DESC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Nine column positions are found once, before the loop, and reused for every row, so
            // their cost does not grow with the number of notifications.
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfPriority: Int = StatementColumns.columnIndex(_stmt, "priority")
            val _columnIndexOfTitle: Int = StatementColumns.columnIndex(_stmt, "title")
            val _columnIndexOfMessage: Int = StatementColumns.columnIndex(_stmt, "message")
            val _columnIndexOfActionRoute: Int =
                    StatementColumns.columnIndex(_stmt, "actionRoute")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfIsRead: Int = StatementColumns.columnIndex(_stmt, "isRead")
            // The list is created before stepping, so when there are zero rows the loop body never
            // runs and the empty list is returned as it is.
            val _result: ArrayList<NotificationEntity> = arrayListOf<NotificationEntity>()
            // Each step advances to the next row, and the loop ends when step returns false. Only
            // then does control reach the return and, through finally, the close.
            while (_stmt.step()) {
                val _item: NotificationEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpPriority: String
                _tmpPriority = _stmt.getText(_columnIndexOfPriority)
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                val _tmpMessage: String
                _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                // actionRoute is the only optional column of a notification. A SQL NULL maps to
                // null, while an empty string is kept as an empty string, so callers can tell the
                // two apart.
                val _tmpActionRoute: String?
                if (_stmt.isNull(_columnIndexOfActionRoute)) {
                    _tmpActionRoute = null
                } else {
                    _tmpActionRoute = _stmt.getText(_columnIndexOfActionRoute)
                }
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpIsRead: Boolean
                val _tmp: Int
                // isRead follows the same nonzero rule as the other flags. markNotificationRead
                // stores 1, which reads back as true; 0 reads as false.
                _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
                _tmpIsRead = _tmp != 0
                _item = NotificationEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        category = _tmpCategory,
                        priority = _tmpPriority,
                        title = _tmpTitle,
                        message = _tmpMessage,
                        actionRoute = _tmpActionRoute,
                        createdAt = _tmpCreatedAt,
                        isRead = _tmpIsRead,
                )
                // Rows are appended in step order, so the list keeps the createdAt DESC order of
                // the query.
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Deletes every notification of the shop, read or unread, in one statement. A shop id with no
     * notifications deletes nothing and does not fail. This is what kind 0 runs.
     */
    private fun deleteNotifications(_connection: Any) {
        val _sql: String = "DELETE FROM notifications WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Counts the shop's products whose isActive equals 1. The SQL compares against exactly 1,
     * while the entity mapping treats any nonzero value as true. A row storing isActive as 2 is
     * therefore left out of this count, even though the product readers would report it as active.
     */
    private fun countActiveProducts(_connection: Any): Int {
        val _sql: String = "SELECT COUNT(*) FROM products WHERE shopId = ? AND isActive = 1"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: Int
            // One row always comes back from COUNT(*), so a shop with no active products gives 0
            // through the normal branch rather than through the else.
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns every active product of the shop, parents and variant rows alike, sorted by name
     * ascending. Unlike kind 8 it does not filter on parentId, and unlike kind 10 it leaves out
     * inactive rows. Under SQLite's default binary collation 'Zinc' sorts before 'apple', because
     * uppercase letters order before lowercase ones.
     */
    private fun selectActiveProductsByName(_connection: Any): ArrayList<ProductEntity> {
        val _sql: String = "SELECT * FROM products WHERE shopId = ? AND isActive = 1 ORDER BY name ASC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Twenty-six product columns are resolved by name here. The same list is repeated in
            // each product reader, so a column added to products is picked up only after it has
            // been looked up and passed to ProductEntity in every one of them.
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            // The list starts empty, so a shop with no active products yields an empty ArrayList
            // and never null.
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                // price is read as a Double with no NULL test, while pricePaise beside it is
                // nullable. The two are read independently, and nothing here derives one from the
                // other.
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                // purchasePricePaise follows the same pattern as pricePaise: a SQL NULL becomes a
                // Kotlin null and is never read as a number.
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                // stockQuantity is a Double, so fractional stock such as 0.25 is carried into the
                // entity unchanged.
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                // parentId is kept exactly as stored. The text 'null' arrives as the four-letter
                // string, not as Kotlin null, because only a SQL NULL passes the isNull test.
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                // variantsJson and modifiersJson are passed on as raw text. No parsing happens
                // here, so whatever text is stored, well formed or not, reaches the entity as it
                // is.
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                // Rows are appended in step order, which keeps the name-ascending order of the
                // query.
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Counts every product row of the shop: active and inactive, parents and variants. Kind 15
     * counts only rows with isActive = 1. For a shop with 10 rows, 3 of them inactive, this
     * returns 10 and kind 15 returns 7.
     */
    private fun countProducts(_connection: Any): Int {
        val _sql: String = "SELECT COUNT(*) FROM products WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: Int
            if (_stmt.step()) {
                val _tmp: Int
                // The only result column is at index 0 and is narrowed from Long to Int like the
                // other counts.
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Counts active products whose stockQuantity is at most the bound 5.0. For example, stock
     * values 5.0, 2.5, 0 and -1 are all counted, 5.01 is not, and an inactive product with stock 1
     * is not. Parent and variant rows are counted alike, and a NULL stockQuantity never satisfies
     * <=, so such a row is never counted.
     */
    private fun countLowStockProducts(_connection: Any): Int {
        val _sql: String = "SELECT COUNT(*) FROM products WHERE shopId = ? AND isActive = 1 AND stockQuantity <= ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 2
            // The threshold is bound as a Double at the second placeholder rather than written
            // into the SQL, so the comparison is numeric, 5.0 against the stored value.
            _stmt.bindDouble(_argIndex, 5.0)
            val _result: Int
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Lists every product of the shop, inactive ones included, ordered by name. It is the broadest
     * product reader here, with no isActive, parentId or syncStatus filter, so its size always
     * equals the result of kind 14.
     */
    private fun selectProductsByName(_connection: Any): ArrayList<ProductEntity> {
        val _sql: String = "SELECT * FROM products WHERE shopId = ? ORDER BY name ASC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // One ProductEntity is built per row. Every step reads all twenty-six columns, even if
            // a caller later uses only a few of them.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                // A variant row's parentId is passed through unchanged. Nothing here checks that a
                // product with that id exists, so an orphaned variant still appears in this list.
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                // Rows are appended in step order, which keeps the name-ascending order of the
                // query for inactive and active products alike.
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Deletes every product row of the shop: active, inactive, parents and variants.
     * purchase_items and sale_items rows that point to those product ids are not touched by this
     * statement.
     */
    private fun deleteProducts(_connection: Any) {
        val _sql: String = "DELETE FROM products WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns active products that count as top level: parentId is SQL NULL, an empty string, or
     * the literal text 'null'. A row whose parentId is 'abc' is left out even if no product has id
     * 'abc'. Results are ordered by name ascending.
     */
    private fun selectActiveRootProducts(_connection: Any): ArrayList<ProductEntity> {
        // The parentheses around the three parentId tests matter. AND binds tighter than OR, so
        // without them any row with parentId '' or 'null' would match whatever its shop or
        // isActive value, and products of other shops would leak into the list.
        val _sql: String = "\n        SELECT * FROM products\n        WHERE shopId = ? AND isActive = 1 AND (parentId IS NULL OR parentId = '' OR parentId = 'null')\n        ORDER BY name ASC\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            // Only one placeholder appears in this query, so the shop id is bound once. The
            // leading newline and indentation in the SQL text are whitespace to SQLite and change
            // nothing.
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // Each row is mapped with the same field rules as the other product readers. Only the
            // WHERE clause above decides which products are returned.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                // Since the query lets through an empty-string or 'null' parentId, those exact
                // strings can reach the entity here. Only a SQL NULL becomes Kotlin null, so
                // callers that test parentId for null see '' and 'null' as non-null.
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns each distinct non-empty category among the shop's active products, sorted ascending.
     * NULL categories are also dropped, because NULL != '' is not true in SQL. With the default
     * binary collation, 'Tea' and 'tea' are two separate entries and 'Tea' comes first. Categories
     * used only by inactive products do not appear.
     */
    private fun selectCategories(_connection: Any): ArrayList<String> {
        val _sql: String = "\n        SELECT DISTINCT category FROM products\n        WHERE shopId = ? AND isActive = 1 AND category != ''\n        ORDER BY category ASC\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: ArrayList<String> = arrayListOf<String>()
            while (_stmt.step()) {
                val _item: String
                // The query selects a single column, so each row's value is read at index 0.
                _item = _stmt.getText(0)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Ranks the shop's active products by total quantity sold and returns at most eight. A
     * subquery sums sale_items.quantity per productId over sales whose status is COMPLETED and
     * whose paymentStatus is neither REFUNDED nor CANCELLED, keeping the latest sale time. The
     * inner join then drops products never sold that way. For example, if A sold 3 and 2 (last
     * sale at 200), B sold 5 (last at 300) and C sold 4, the order is B, A, C: the tie between A
     * and B goes to the more recent sale.
     */
    private fun selectTopSellingProducts(_connection: Any): ArrayList<ProductEntity> {
        // Items are joined on both saleId and shopId, so an item from another shop's sale with the
        // same id never counts here. A sale with a NULL paymentStatus is left out as well, because
        // NULL NOT IN (...) is not true. LIMIT applies after the outer isActive filter, so an
        // inactive best seller does not take up one of the eight places.
        val _sql: String = "\n        SELECT products.* FROM products\n        INNER JOIN (\n            SELECT sale_items.productId AS productId,\n                   SUM(sale_items.quantity) AS soldQuantity,\n                   MAX(sales.createdAt) AS lastSoldAt\n            FROM sales\n            INNER JOIN sale_items ON sale_items.saleId = sales.id AND sale_items.shopId = sales.shopId\n            WHERE sales.shopId = ? AND sales.status = 'COMPLETED'\n              AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED')\n            GROUP BY sale_items.productId\n        ) sold ON sold.productId = products.id\n        WHERE products.shopId = ? AND products.isActive = 1\n        ORDER BY sold.soldQuantity DESC, sold.lastSoldAt DESC\n        LIMIT ?\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            // The shop id fills two placeholders, the one inside the subquery and the one in the
            // outer WHERE. Parameters are numbered in the order the placeholders appear in the
            // text, so 1 belongs to the subquery and 2 to the outer query.
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 2
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 3
            // The row cap is a fixed 8, bound at the third placeholder. Fewer rows come back when
            // fewer than eight active products have qualifying sales, and an empty list when none
            // do.
            _stmt.bindLong(_argIndex, 8.toLong())
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // Only products.* is selected, so the soldQuantity and lastSoldAt values used for
            // ordering are not part of the row and never reach the entity.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns up to eight active products of the shop, ordered by the time of their latest
     * qualifying sale, newest first. It uses the same sale filters as the top-selling reader but
     * does not sum quantities. For example, A last sold at 500, B at 700 and C at 300 gives B, A,
     * C. A product that appears only in refunded or cancelled sales is not returned.
     */
    private fun selectRecentlySoldProducts(_connection: Any): ArrayList<ProductEntity> {
        // Each product appears at most once, because the subquery groups by productId and produces
        // one row per product before the join.
        val _sql: String = "\n        SELECT products.* FROM products\n        INNER JOIN (\n            SELECT sale_items.productId AS productId, MAX(sales.createdAt) AS lastSoldAt\n            FROM sales\n            INNER JOIN sale_items ON sale_items.saleId = sales.id AND sale_items.shopId = sales.shopId\n            WHERE sales.shopId = ? AND sales.status = 'COMPLETED'\n              AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED')\n            GROUP BY sale_items.productId\n        ) sold ON sold.productId = products.id\n        WHERE products.shopId = ? AND products.isActive = 1\n        ORDER BY sold.lastSoldAt DESC\n        LIMIT ?\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            // As in the top-selling reader, the same shop id goes to the inner and outer
            // placeholders, and the cap of 8 is bound third.
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 2
            _stmt.bindText(_argIndex, this.argument)
            _argIndex = 3
            _stmt.bindLong(_argIndex, 8.toLong())
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // The mapping here repeats the other product readers. A change to ProductEntity's
            // constructor has to be made in this loop too.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns the shop's products whose syncStatus is anything other than the exact text SYNCED,
     * in no specified order. Other text counts as unsynced, including an empty string and, under
     * the default binary collation, 'synced' in lower case. A NULL syncStatus is left out, because
     * NULL != 'SYNCED' is not true. Inactive and variant rows are included.
     */
    private fun selectUnsyncedProducts(_connection: Any): ArrayList<ProductEntity> {
        val _sql: String = "SELECT * FROM products WHERE shopId = ? AND syncStatus != 'SYNCED'"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int =
                    StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int =
                    StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int =
                    StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int =
                    StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int =
                    StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int =
                    StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int =
                    StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // No ORDER BY applies here, so the list follows whatever order SQLite steps the rows
            // in, and that order may change between calls.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        name = _tmpName,
                        sku = _tmpSku,
                        barcode = _tmpBarcode,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        purchasePrice = _tmpPurchasePrice,
                        purchasePricePaise = _tmpPurchasePricePaise,
                        stockQuantity = _tmpStockQuantity,
                        measurementUnit = _tmpMeasurementUnit,
                        imagePath = _tmpImagePath,
                        category = _tmpCategory,
                        brand = _tmpBrand,
                        isActive = _tmpIsActive,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                        parentId = _tmpParentId,
                        hasVariants = _tmpHasVariants,
                        variantAxes = _tmpVariantAxes,
                        variantValues = _tmpVariantValues,
                        variantsJson = _tmpVariantsJson,
                        modifiersJson = _tmpModifiersJson,
                        imageUrl = _tmpImageUrl,
                        itemType = _tmpItemType,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Lists every purchase line of the shop across all purchases, oldest createdAt first. It does
     * not group by purchaseId, so lines from different purchases interleave by time. A caller that
     * wants the lines of one purchase has to filter the list on purchaseId.
     */
    private fun selectPurchaseItems(_connection: Any): ArrayList<PurchaseItemEntity> {
        val _sql: String = "SELECT * FROM purchase_items WHERE shopId = ? ORDER BY createdAt ASC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Twelve purchase_items columns are resolved by name once, before the first step.
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfPurchaseId: Int = StatementColumns.columnIndex(_stmt, "purchaseId")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfProductId: Int = StatementColumns.columnIndex(_stmt, "productId")
            val _columnIndexOfProductName: Int =
                    StatementColumns.columnIndex(_stmt, "productName")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfQuantity: Int = StatementColumns.columnIndex(_stmt, "quantity")
            val _columnIndexOfUnitCost: Int = StatementColumns.columnIndex(_stmt, "unitCost")
            val _columnIndexOfUnitCostPaise: Int =
                    StatementColumns.columnIndex(_stmt, "unitCostPaise")
            val _columnIndexOfTotalCost: Int = StatementColumns.columnIndex(_stmt, "totalCost")
            val _columnIndexOfTotalCostPaise: Int =
                    StatementColumns.columnIndex(_stmt, "totalCostPaise")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _result: ArrayList<PurchaseItemEntity> = arrayListOf<PurchaseItemEntity>()
            while (_stmt.step()) {
                val _item: PurchaseItemEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpPurchaseId: String
                _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpProductId: String
                _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                val _tmpProductName: String
                _tmpProductName = _stmt.getText(_columnIndexOfProductName)
                // A purchase line's barcode is optional and maps NULL to null. In the product
                // readers, by contrast, barcode is read with no NULL test.
                val _tmpBarcode: String?
                if (_stmt.isNull(_columnIndexOfBarcode)) {
                    _tmpBarcode = null
                } else {
                    _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                }
                // quantity, unitCost and totalCost are read as Doubles, while the Paise amounts
                // are Longs. Nothing here computes totalCost from quantity and unitCost; each
                // value is taken as stored.
                val _tmpQuantity: Double
                _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
                val _tmpUnitCost: Double
                _tmpUnitCost = _stmt.getDouble(_columnIndexOfUnitCost)
                // unitCostPaise and totalCostPaise are non-nullable here, unlike pricePaise on
                // products, so no isNull test comes before these getLong calls.
                val _tmpUnitCostPaise: Long
                _tmpUnitCostPaise = _stmt.getLong(_columnIndexOfUnitCostPaise)
                val _tmpTotalCost: Double
                _tmpTotalCost = _stmt.getDouble(_columnIndexOfTotalCost)
                val _tmpTotalCostPaise: Long
                _tmpTotalCostPaise = _stmt.getLong(_columnIndexOfTotalCostPaise)
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                _item = PurchaseItemEntity(
                        id = _tmpId,
                        purchaseId = _tmpPurchaseId,
                        shopId = _tmpShopId,
                        productId = _tmpProductId,
                        productName = _tmpProductName,
                        barcode = _tmpBarcode,
                        quantity = _tmpQuantity,
                        unitCost = _tmpUnitCost,
                        unitCostPaise = _tmpUnitCostPaise,
                        totalCost = _tmpTotalCost,
                        totalCostPaise = _tmpTotalCostPaise,
                        createdAt = _tmpCreatedAt,
                )
                // Lines are appended in step order, so the list keeps the createdAt ascending
                // order of the query.
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns the distinct non-empty supplier names from the shop's purchases, ascending. With the
     * default binary collation, names that differ only in case or trailing space, such as 'North'
     * and 'North ', are separate entries. NULL names are dropped, because NULL != '' is not true.
     */
    private fun selectSupplierNames(_connection: Any): ArrayList<String> {
        val _sql: String = "SELECT DISTINCT supplierName FROM purchases WHERE shopId = ? AND supplierName != '' ORDER BY supplierName ASC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: ArrayList<String> = arrayListOf<String>()
            while (_stmt.step()) {
                val _item: String
                // A single column is selected, so each name is read at index 0.
                _item = _stmt.getText(0)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns all purchases of the shop in ascending createdAt order, oldest first. Kind 22 sorts
     * the same rows by purchaseDate descending instead, and kind 20 returns only those not marked
     * SYNCED.
     */
    private fun selectPurchasesByCreatedAt(_connection: Any): ArrayList<PurchaseEntity> {
        val _sql: String = "SELECT * FROM purchases WHERE shopId = ? ORDER BY createdAt ASC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            // Sixteen purchase columns are resolved by name once. The same list appears in all
            // three purchase readers, so a new column must be added to each of them.
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfPurchaseNumber: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseNumber")
            val _columnIndexOfSupplierName: Int =
                    StatementColumns.columnIndex(_stmt, "supplierName")
            val _columnIndexOfInvoiceNumber: Int =
                    StatementColumns.columnIndex(_stmt, "invoiceNumber")
            val _columnIndexOfPurchaseDate: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseDate")
            val _columnIndexOfTotalAmount: Int = StatementColumns.columnIndex(_stmt, "totalAmount")
            val _columnIndexOfTotalAmountPaise: Int =
                    StatementColumns.columnIndex(_stmt, "totalAmountPaise")
            val _columnIndexOfPaymentStatus: Int =
                    StatementColumns.columnIndex(_stmt, "paymentStatus")
            val _columnIndexOfPaymentMode: Int = StatementColumns.columnIndex(_stmt, "paymentMode")
            val _columnIndexOfItemCount: Int = StatementColumns.columnIndex(_stmt, "itemCount")
            val _columnIndexOfTotalQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "totalQuantity")
            val _columnIndexOfNotes: Int = StatementColumns.columnIndex(_stmt, "notes")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _result: ArrayList<PurchaseEntity> = arrayListOf<PurchaseEntity>()
            while (_stmt.step()) {
                val _item: PurchaseEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpPurchaseNumber: String
                _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
                val _tmpSupplierName: String
                _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
                // invoiceNumber is the only nullable column of a purchase. A purchase without an
                // invoice number gives null, while supplierName and notes are read without a NULL
                // test.
                val _tmpInvoiceNumber: String?
                if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
                    _tmpInvoiceNumber = null
                } else {
                    _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
                }
                val _tmpPurchaseDate: Long
                _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate)
                val _tmpTotalAmount: Double
                _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
                val _tmpTotalAmountPaise: Long
                _tmpTotalAmountPaise = _stmt.getLong(_columnIndexOfTotalAmountPaise)
                val _tmpPaymentStatus: String
                _tmpPaymentStatus = _stmt.getText(_columnIndexOfPaymentStatus)
                val _tmpPaymentMode: String
                _tmpPaymentMode = _stmt.getText(_columnIndexOfPaymentMode)
                // itemCount is stored as an integer and narrowed to Int. It is read as stored and
                // not recounted from purchase_items.
                val _tmpItemCount: Int
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfItemCount).toInt()
                _tmpItemCount = _tmp
                val _tmpTotalQuantity: Double
                _tmpTotalQuantity = _stmt.getDouble(_columnIndexOfTotalQuantity)
                // notes is a non-null String in the entity, so an empty note is an empty string.
                val _tmpNotes: String
                _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                _item = PurchaseEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        purchaseNumber = _tmpPurchaseNumber,
                        supplierName = _tmpSupplierName,
                        invoiceNumber = _tmpInvoiceNumber,
                        purchaseDate = _tmpPurchaseDate,
                        totalAmount = _tmpTotalAmount,
                        totalAmountPaise = _tmpTotalAmountPaise,
                        paymentStatus = _tmpPaymentStatus,
                        paymentMode = _tmpPaymentMode,
                        itemCount = _tmpItemCount,
                        totalQuantity = _tmpTotalQuantity,
                        notes = _tmpNotes,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Deletes every purchase_items row of the shop. Purchase headers are removed only by kind 27.
     * The two are separate statements in separate invoke calls, and nothing here wraps them in one
     * transaction, so whether they succeed or fail together depends on the caller.
     */
    private fun deletePurchaseItems(_connection: Any) {
        val _sql: String = "DELETE FROM purchase_items WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Deletes all purchase headers of the shop. The matching purchase_items rows stay until kind
     * 28 runs, because this statement touches only the purchases table.
     */
    private fun deletePurchases(_connection: Any) {
        val _sql: String = "DELETE FROM purchases WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
    /**
     * Counts every purchase of the shop whatever its paymentStatus or syncStatus. It returns 0 for
     * a shop without purchases, because COUNT(*) still yields one row.
     */
    private fun countPurchases(_connection: Any): Int {
        val _sql: String = "SELECT COUNT(*) FROM purchases WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: Int
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
    /**
     * Returns the purchaseNumber of every purchase of the shop. Duplicates are kept and there is
     * no ORDER BY, so the order is whatever SQLite yields. An empty list comes back for a shop
     * with no purchases.
     */
    private fun selectPurchaseNumbers(_connection: Any): ArrayList<String> {
        val _sql: String = "SELECT purchaseNumber FROM purchases WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: ArrayList<String> = arrayListOf<String>()
            while (_stmt.step()) {
                val _item: String
                _item = _stmt.getText(0)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns the shop's purchases whose syncStatus is not exactly SYNCED, in no specified order.
     * As with products, an empty string counts as unsynced and a NULL syncStatus is excluded,
     * because the comparison with NULL is not true.
     */
    private fun selectUnsyncedPurchases(_connection: Any): ArrayList<PurchaseEntity> {
        val _sql: String = "SELECT * FROM purchases WHERE shopId = ? AND syncStatus != 'SYNCED'"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfPurchaseNumber: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseNumber")
            val _columnIndexOfSupplierName: Int =
                    StatementColumns.columnIndex(_stmt, "supplierName")
            val _columnIndexOfInvoiceNumber: Int =
                    StatementColumns.columnIndex(_stmt, "invoiceNumber")
            val _columnIndexOfPurchaseDate: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseDate")
            val _columnIndexOfTotalAmount: Int = StatementColumns.columnIndex(_stmt, "totalAmount")
            val _columnIndexOfTotalAmountPaise: Int =
                    StatementColumns.columnIndex(_stmt, "totalAmountPaise")
            val _columnIndexOfPaymentStatus: Int =
                    StatementColumns.columnIndex(_stmt, "paymentStatus")
            val _columnIndexOfPaymentMode: Int = StatementColumns.columnIndex(_stmt, "paymentMode")
            val _columnIndexOfItemCount: Int = StatementColumns.columnIndex(_stmt, "itemCount")
            val _columnIndexOfTotalQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "totalQuantity")
            val _columnIndexOfNotes: Int = StatementColumns.columnIndex(_stmt, "notes")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _result: ArrayList<PurchaseEntity> = arrayListOf<PurchaseEntity>()
            // Each purchase row is mapped with the same field rules as in the createdAt reader;
            // only the WHERE clause decides which rows arrive.
            while (_stmt.step()) {
                val _item: PurchaseEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpPurchaseNumber: String
                _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
                val _tmpSupplierName: String
                _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
                val _tmpInvoiceNumber: String?
                if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
                    _tmpInvoiceNumber = null
                } else {
                    _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
                }
                val _tmpPurchaseDate: Long
                _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate)
                val _tmpTotalAmount: Double
                _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
                val _tmpTotalAmountPaise: Long
                _tmpTotalAmountPaise = _stmt.getLong(_columnIndexOfTotalAmountPaise)
                val _tmpPaymentStatus: String
                _tmpPaymentStatus = _stmt.getText(_columnIndexOfPaymentStatus)
                val _tmpPaymentMode: String
                _tmpPaymentMode = _stmt.getText(_columnIndexOfPaymentMode)
                val _tmpItemCount: Int
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfItemCount).toInt()
                _tmpItemCount = _tmp
                val _tmpTotalQuantity: Double
                _tmpTotalQuantity = _stmt.getDouble(_columnIndexOfTotalQuantity)
                val _tmpNotes: String
                _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                _item = PurchaseEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        purchaseNumber = _tmpPurchaseNumber,
                        supplierName = _tmpSupplierName,
                        invoiceNumber = _tmpInvoiceNumber,
                        purchaseDate = _tmpPurchaseDate,
                        totalAmount = _tmpTotalAmount,
                        totalAmountPaise = _tmpTotalAmountPaise,
                        paymentStatus = _tmpPaymentStatus,
                        paymentMode = _tmpPaymentMode,
                        itemCount = _tmpItemCount,
                        totalQuantity = _tmpTotalQuantity,
                        notes = _tmpNotes,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Newest purchaseDate first; purchases with the same purchaseDate are ordered by createdAt,
     * newest first. For example, rows (date 10, created 5), (date 10, created 7) and (date 12,
     * created 1) come back as date 12, then date 10 created 7, then date 10 created 5.
     */
    private fun selectPurchasesByDate(_connection: Any): ArrayList<PurchaseEntity> {
        val _sql: String = "SELECT * FROM purchases WHERE shopId = ? ORDER BY purchaseDate DESC, createdAt DESC"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfPurchaseNumber: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseNumber")
            val _columnIndexOfSupplierName: Int =
                    StatementColumns.columnIndex(_stmt, "supplierName")
            val _columnIndexOfInvoiceNumber: Int =
                    StatementColumns.columnIndex(_stmt, "invoiceNumber")
            val _columnIndexOfPurchaseDate: Int =
                    StatementColumns.columnIndex(_stmt, "purchaseDate")
            val _columnIndexOfTotalAmount: Int = StatementColumns.columnIndex(_stmt, "totalAmount")
            val _columnIndexOfTotalAmountPaise: Int =
                    StatementColumns.columnIndex(_stmt, "totalAmountPaise")
            val _columnIndexOfPaymentStatus: Int =
                    StatementColumns.columnIndex(_stmt, "paymentStatus")
            val _columnIndexOfPaymentMode: Int = StatementColumns.columnIndex(_stmt, "paymentMode")
            val _columnIndexOfItemCount: Int = StatementColumns.columnIndex(_stmt, "itemCount")
            val _columnIndexOfTotalQuantity: Int =
                    StatementColumns.columnIndex(_stmt, "totalQuantity")
            val _columnIndexOfNotes: Int = StatementColumns.columnIndex(_stmt, "notes")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _result: ArrayList<PurchaseEntity> = arrayListOf<PurchaseEntity>()
            // The loop keeps the two-key ordering of the query, because rows are appended as they
            // are stepped.
            while (_stmt.step()) {
                val _item: PurchaseEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpPurchaseNumber: String
                _tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
                val _tmpSupplierName: String
                _tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
                val _tmpInvoiceNumber: String?
                if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
                    _tmpInvoiceNumber = null
                } else {
                    _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
                }
                val _tmpPurchaseDate: Long
                _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate)
                val _tmpTotalAmount: Double
                _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
                val _tmpTotalAmountPaise: Long
                _tmpTotalAmountPaise = _stmt.getLong(_columnIndexOfTotalAmountPaise)
                val _tmpPaymentStatus: String
                _tmpPaymentStatus = _stmt.getText(_columnIndexOfPaymentStatus)
                val _tmpPaymentMode: String
                _tmpPaymentMode = _stmt.getText(_columnIndexOfPaymentMode)
                val _tmpItemCount: Int
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfItemCount).toInt()
                _tmpItemCount = _tmp
                val _tmpTotalQuantity: Double
                _tmpTotalQuantity = _stmt.getDouble(_columnIndexOfTotalQuantity)
                val _tmpNotes: String
                _tmpNotes = _stmt.getText(_columnIndexOfNotes)
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                _item = PurchaseEntity(
                        id = _tmpId,
                        shopId = _tmpShopId,
                        purchaseNumber = _tmpPurchaseNumber,
                        supplierName = _tmpSupplierName,
                        invoiceNumber = _tmpInvoiceNumber,
                        purchaseDate = _tmpPurchaseDate,
                        totalAmount = _tmpTotalAmount,
                        totalAmountPaise = _tmpTotalAmountPaise,
                        paymentStatus = _tmpPaymentStatus,
                        paymentMode = _tmpPaymentMode,
                        itemCount = _tmpItemCount,
                        totalQuantity = _tmpTotalQuantity,
                        notes = _tmpNotes,
                        createdAt = _tmpCreatedAt,
                        updatedAt = _tmpUpdatedAt,
                        syncStatus = _tmpSyncStatus,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Counts every sales row of the shop, whatever its status or paymentStatus. This differs from
     * the sold-product readers, which look only at completed sales that are not refunded or
     * cancelled. invoke falls back to this method for any kind it does not list.
     */
    private fun countSales(_connection: Any): Int {
        val _sql: String = "SELECT COUNT(*) FROM sales WHERE shopId = ?"
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _result: Int
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Uses the same top-level parentId test as the active-root reader but has no isActive filter,
     * so inactive parent products appear too. The list is ordered by name ascending.
     */
    private fun `selectRootProducts`(_connection: Any): ArrayList<ProductEntity> {
        // An empty-string or literal 'null' parentId counts as top level, as does SQL NULL. A
        // parentId of a single space does not, so such a product is left out.
        val _sql: String = "\n        SELECT * FROM products\n        WHERE shopId = ? AND (parentId IS NULL OR parentId = '' OR parentId = 'null')\n        ORDER BY name ASC\n        "
        val _stmt: SqlStatement = (_connection as SqlConnection).prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, this.argument)
            val _columnIndexOfId: Int = StatementColumns.columnIndex(_stmt, "id")
            val _columnIndexOfShopId: Int = StatementColumns.columnIndex(_stmt, "shopId")
            val _columnIndexOfName: Int = StatementColumns.columnIndex(_stmt, "name")
            val _columnIndexOfSku: Int = StatementColumns.columnIndex(_stmt, "sku")
            val _columnIndexOfBarcode: Int = StatementColumns.columnIndex(_stmt, "barcode")
            val _columnIndexOfPrice: Int = StatementColumns.columnIndex(_stmt, "price")
            val _columnIndexOfPricePaise: Int = StatementColumns.columnIndex(_stmt, "pricePaise")
            val _columnIndexOfPurchasePrice: Int = StatementColumns.columnIndex(_stmt, "purchasePrice")
            val _columnIndexOfPurchasePricePaise: Int = StatementColumns.columnIndex(_stmt, "purchasePricePaise")
            val _columnIndexOfStockQuantity: Int = StatementColumns.columnIndex(_stmt, "stockQuantity")
            val _columnIndexOfMeasurementUnit: Int = StatementColumns.columnIndex(_stmt, "measurementUnit")
            val _columnIndexOfImagePath: Int = StatementColumns.columnIndex(_stmt, "imagePath")
            val _columnIndexOfCategory: Int = StatementColumns.columnIndex(_stmt, "category")
            val _columnIndexOfBrand: Int = StatementColumns.columnIndex(_stmt, "brand")
            val _columnIndexOfIsActive: Int = StatementColumns.columnIndex(_stmt, "isActive")
            val _columnIndexOfCreatedAt: Int = StatementColumns.columnIndex(_stmt, "createdAt")
            val _columnIndexOfUpdatedAt: Int = StatementColumns.columnIndex(_stmt, "updatedAt")
            val _columnIndexOfSyncStatus: Int = StatementColumns.columnIndex(_stmt, "syncStatus")
            val _columnIndexOfParentId: Int = StatementColumns.columnIndex(_stmt, "parentId")
            val _columnIndexOfHasVariants: Int = StatementColumns.columnIndex(_stmt, "hasVariants")
            val _columnIndexOfVariantAxes: Int = StatementColumns.columnIndex(_stmt, "variantAxes")
            val _columnIndexOfVariantValues: Int = StatementColumns.columnIndex(_stmt, "variantValues")
            val _columnIndexOfVariantsJson: Int = StatementColumns.columnIndex(_stmt, "variantsJson")
            val _columnIndexOfModifiersJson: Int = StatementColumns.columnIndex(_stmt, "modifiersJson")
            val _columnIndexOfImageUrl: Int = StatementColumns.columnIndex(_stmt, "imageUrl")
            val _columnIndexOfItemType: Int = StatementColumns.columnIndex(_stmt, "itemType")
            val _result: ArrayList<ProductEntity> = arrayListOf<ProductEntity>()
            // The loop matches the other product readers field for field. An empty list comes back
            // when the shop has no top-level products.
            while (_stmt.step()) {
                val _item: ProductEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpSku: String
                _tmpSku = _stmt.getText(_columnIndexOfSku)
                val _tmpBarcode: String
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpPurchasePrice: Double
                _tmpPurchasePrice = _stmt.getDouble(_columnIndexOfPurchasePrice)
                val _tmpPurchasePricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPurchasePricePaise)) {
                    _tmpPurchasePricePaise = null
                } else {
                    _tmpPurchasePricePaise = _stmt.getLong(_columnIndexOfPurchasePricePaise)
                }
                val _tmpStockQuantity: Double
                _tmpStockQuantity = _stmt.getDouble(_columnIndexOfStockQuantity)
                val _tmpMeasurementUnit: String
                _tmpMeasurementUnit = _stmt.getText(_columnIndexOfMeasurementUnit)
                val _tmpImagePath: String
                _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
                val _tmpCategory: String
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                val _tmpBrand: String
                _tmpBrand = _stmt.getText(_columnIndexOfBrand)
                val _tmpIsActive: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
                _tmpIsActive = _tmp != 0
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                val _tmpParentId: String?
                if (_stmt.isNull(_columnIndexOfParentId)) {
                    _tmpParentId = null
                } else {
                    _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                }
                val _tmpHasVariants: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfHasVariants).toInt()
                _tmpHasVariants = _tmp_1 != 0
                val _tmpVariantAxes: String
                _tmpVariantAxes = _stmt.getText(_columnIndexOfVariantAxes)
                val _tmpVariantValues: String
                _tmpVariantValues = _stmt.getText(_columnIndexOfVariantValues)
                val _tmpVariantsJson: String?
                if (_stmt.isNull(_columnIndexOfVariantsJson)) {
                    _tmpVariantsJson = null
                } else {
                    _tmpVariantsJson = _stmt.getText(_columnIndexOfVariantsJson)
                }
                val _tmpModifiersJson: String?
                if (_stmt.isNull(_columnIndexOfModifiersJson)) {
                    _tmpModifiersJson = null
                } else {
                    _tmpModifiersJson = _stmt.getText(_columnIndexOfModifiersJson)
                }
                val _tmpImageUrl: String?
                if (_stmt.isNull(_columnIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                }
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                _item = ProductEntity(
                    id = _tmpId,
                    shopId = _tmpShopId,
                    name = _tmpName,
                    sku = _tmpSku,
                    barcode = _tmpBarcode,
                    price = _tmpPrice,
                    pricePaise = _tmpPricePaise,
                    purchasePrice = _tmpPurchasePrice,
                    purchasePricePaise = _tmpPurchasePricePaise,
                    stockQuantity = _tmpStockQuantity,
                    measurementUnit = _tmpMeasurementUnit,
                    imagePath = _tmpImagePath,
                    category = _tmpCategory,
                    brand = _tmpBrand,
                    isActive = _tmpIsActive,
                    createdAt = _tmpCreatedAt,
                    updatedAt = _tmpUpdatedAt,
                    syncStatus = _tmpSyncStatus,
                    parentId = _tmpParentId,
                    hasVariants = _tmpHasVariants,
                    variantAxes = _tmpVariantAxes,
                    variantValues = _tmpVariantValues,
                    variantsJson = _tmpVariantsJson,
                    modifiersJson = _tmpModifiersJson,
                    imageUrl = _tmpImageUrl,
                    itemType = _tmpItemType,
                )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Dispatches on kind to one private method and returns its result as Any?. Kinds 4, 6 and 7
     * give an entity or null; the counts give an Int; the list kinds give an ArrayList; the
     * deletes and the update at kind 1 give Unit. The caller has to cast the result to the type
     * that matches the kind it passed in.
     */
    override fun invoke(_connection: Any): Any? {
        // kind is fixed at construction, so one instance always runs the same query; running
        // another query needs a new instance.
        return when (kind) {
            0 -> deleteNotifications(_connection)
            1 -> markNotificationRead(_connection)
            2 -> selectNotifications(_connection)
            3 -> deletePrintJobs(_connection)
            4 -> selectPrintJobById(_connection)
            5 -> countFailedPrintJobs(_connection)
            // Kinds 6 and 7 run the same printer_health lookup, so for the same argument they
            // return equal results.
            6 -> selectPrinterHealth(_connection)
            7 -> selectPrinterHealth(_connection)
            8 -> selectActiveRootProducts(_connection)
            9 -> deleteProducts(_connection)
            10 -> selectProductsByName(_connection)
            11 -> selectActiveProductsByName(_connection)
            12 -> countLowStockProducts(_connection)
            13 -> selectRecentlySoldProducts(_connection)
            14 -> countProducts(_connection)
            15 -> countActiveProducts(_connection)
            16 -> selectUnsyncedProducts(_connection)
            17 -> selectTopSellingProducts(_connection)
            18 -> selectRootProducts(_connection)
            19 -> selectCategories(_connection)
            20 -> selectUnsyncedPurchases(_connection)
            21 -> selectPurchaseNumbers(_connection)
            22 -> selectPurchasesByDate(_connection)
            23 -> countPurchases(_connection)
            24 -> selectPurchasesByCreatedAt(_connection)
            25 -> selectPurchaseItems(_connection)
            26 -> selectSupplierNames(_connection)
            27 -> deletePurchases(_connection)
            // Kind 28 is the last one listed. Every other value, including negative kinds and
            // kinds above 28, reaches the else branch and runs the sales count.
            28 -> deletePurchaseItems(_connection)
            else -> countSales(_connection)
        }
    }
}
