/*
 * Binds point-of-sale entity objects to the positional parameters of prepared SQLite INSERT
 * statements, with one table and one conflict clause per integer kind. bind and createQuery
 * both override Room's EntityInsertAdapter members and switch on the same kind, so for each kind the bind
 * indices must line up one-to-one with the column list and the ? placeholders of its SQL string.
 * Kinds 1 and 2, 13 and 14, and 15 and 16 share a binding body and differ only in their conflict
 * clause. Nullable fields bind SQL NULL, booleans bind 1 or 0, and any kind outside 0 to 20 falls
 * through to the system log branch in both methods.
 */
package app.data.dao

import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.data.local.entity.SystemLogEntity

/**
 * Each instance serves one table and one conflict strategy, fixed by kind when it is constructed.
 * Nothing here checks that kind is in range, so a value such as 99 or -1 selects the system_logs
 * statement and expects SystemLogEntity rows.
 */
class EntityInsertAdapter(
    // Selects the entity type and conflict strategy of the insert statement.
    val kind: Int,
) : androidx.room.EntityInsertAdapter<Any>() {
    /**
     * Writes one entity into the statement's 1-based parameters, in the exact column order that
     * createQuery uses for the same kind. The cast in each branch throws ClassCastException
     * before any parameter is bound when value is not that kind's entity type. Non-null text, long
     * and double fields are bound directly, and nullable ones go through an explicit null test so
     * that SQL NULL is bound instead.
     */
    public override fun bind(statement: SQLiteStatement, entity: Any) {
        val value = entity
        // The branch numbers here must stay identical to those in createQuery. Adding a column
        // means editing both this bind list and that kind's SQL text, or the later parameters
        // shift onto the wrong columns.
        when (kind) {
            // cash_shifts: openingFloat is always bound as a double, while closedAt and the
            // running cash totals are nullable and become NULL when unset. The paise fields are
            // separate long columns, bound independently of their double partners.
            0 -> {
                val e = value as CashShiftEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindLong(3, e.openedAt)
                statement.bindDouble(4, e.openingFloat)
                // Testing the property for null and then binding it lets Kotlin smart-cast it to a
                // non-null Long. A null openingFloatPaise stores NULL at parameter 5 while
                // openingFloat at 4 still holds its double.
                if (e.openingFloatPaise == null) statement.bindNull(5) else statement.bindLong(5, e.openingFloatPaise)
                if (e.closedAt == null) statement.bindNull(6) else statement.bindLong(6, e.closedAt)
                if (e.cashSales == null) statement.bindNull(7) else statement.bindDouble(7, e.cashSales)
                if (e.cashExpenses == null) statement.bindNull(8) else statement.bindDouble(8, e.cashExpenses)
                if (e.expectedCash == null) statement.bindNull(9) else statement.bindDouble(9, e.expectedCash)
                if (e.countedCash == null) statement.bindNull(10) else statement.bindDouble(10, e.countedCash)
                if (e.countedCashPaise == null) statement.bindNull(11) else statement.bindLong(11, e.countedCashPaise)
                statement.bindText(12, e.status)
                statement.bindText(13, e.cashierId)
                statement.bindText(14, e.note)
                statement.bindLong(15, e.createdAt)
                statement.bindText(16, e.syncStatus)
            }
            // categories with REPLACE: when a row conflicts on its primary or a unique key, the
            // existing row is deleted and replaced. Every column, createdAt included, then takes
            // the incoming values.
            1 -> {
                val e = value as CategoryEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.name)
                if (e.imageUrl == null) statement.bindNull(4) else statement.bindText(4, e.imageUrl)
                if (e.localImagePath == null) statement.bindNull(5) else statement.bindText(5, e.localImagePath)
                if (e.colorHex == null) statement.bindNull(6) else statement.bindText(6, e.colorHex)
                if (e.iconName == null) statement.bindNull(7) else statement.bindText(7, e.iconName)
                // sortOrder is an Int widened to Long for binding, so 3 binds as 3L.
                statement.bindLong(8, e.sortOrder.toLong())
                // SQLite has no boolean type, so isActive is stored as the integer 1 for true and
                // 0 for false, and readers must compare against those numbers.
                statement.bindLong(9, if (e.isActive) 1L else 0L)
                statement.bindLong(10, e.createdAt)
                statement.bindLong(11, e.updatedAt)
                statement.bindText(12, e.syncStatus)
            }
            // Same bindings as kind 1, but paired with INSERT OR IGNORE. When the row would
            // violate a unique or primary key constraint, SQLite skips it without an error and the
            // stored category stays untouched. Any change to the kind 1 body must be mirrored
            // here.
            2 -> {
                val e = value as CategoryEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.name)
                if (e.imageUrl == null) statement.bindNull(4) else statement.bindText(4, e.imageUrl)
                if (e.localImagePath == null) statement.bindNull(5) else statement.bindText(5, e.localImagePath)
                if (e.colorHex == null) statement.bindNull(6) else statement.bindText(6, e.colorHex)
                if (e.iconName == null) statement.bindNull(7) else statement.bindText(7, e.iconName)
                statement.bindLong(8, e.sortOrder.toLong())
                statement.bindLong(9, if (e.isActive) 1L else 0L)
                statement.bindLong(10, e.createdAt)
                statement.bindLong(11, e.updatedAt)
                statement.bindText(12, e.syncStatus)
            }
            // customers: phone and gstNumber are bound with bindText without a null test, unlike
            // the optional fields of other kinds. Only isActive is converted, to 1 or 0.
            3 -> {
                val e = value as CustomerEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.name)
                statement.bindText(4, e.phone)
                statement.bindText(5, e.gstNumber)
                statement.bindLong(6, if (e.isActive) 1L else 0L)
                statement.bindLong(7, e.createdAt)
                statement.bindLong(8, e.updatedAt)
                statement.bindText(9, e.syncStatus)
            }
            // customer_ledger_entries: saleId is the only optional link and binds NULL when it is
            // null. amount is bound as a plain double, and this kind has no paise column.
            4 -> {
                val e = value as CustomerLedgerEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.customerId)
                if (e.saleId == null) statement.bindNull(4) else statement.bindText(4, e.saleId)
                statement.bindDouble(5, e.amount)
                statement.bindText(6, e.entryType)
                statement.bindText(7, e.note)
                statement.bindLong(8, e.createdAt)
                statement.bindText(9, e.syncStatus)
            }
            // expenses: purchaseId comes last at parameter 10, matching its place at the end of
            // the column list. A null purchaseId or amountPaise binds NULL.
            5 -> {
                val e = value as ExpenseEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindDouble(3, e.amount)
                if (e.amountPaise == null) statement.bindNull(4) else statement.bindLong(4, e.amountPaise)
                statement.bindText(5, e.category)
                statement.bindText(6, e.paymentSource)
                statement.bindText(7, e.note)
                statement.bindLong(8, e.createdAt)
                statement.bindText(9, e.syncStatus)
                if (e.purchaseId == null) statement.bindNull(10) else statement.bindText(10, e.purchaseId)
            }
            // master_products: the first column is barcode rather than an id, and measurementUnit
            // is written to the column spelled measurement_unit in the SQL. mrp is the only
            // numeric field, and imageUrl is the only optional one.
            6 -> {
                val e = value as MasterProductEntity
                statement.bindText(1, e.barcode)
                statement.bindText(2, e.name)
                statement.bindText(3, e.brand)
                statement.bindText(4, e.category)
                statement.bindText(5, e.measurementUnit)
                statement.bindDouble(6, e.mrp)
                if (e.imageUrl == null) statement.bindNull(7) else statement.bindText(7, e.imageUrl)
            }
            // notifications: a null actionRoute binds NULL, and isRead is bound last as 1 or 0.
            7 -> {
                val e = value as NotificationEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.category)
                statement.bindText(4, e.priority)
                statement.bindText(5, e.title)
                statement.bindText(6, e.message)
                if (e.actionRoute == null) statement.bindNull(7) else statement.bindText(7, e.actionRoute)
                statement.bindLong(8, e.createdAt)
                statement.bindLong(9, if (e.isRead) 1L else 0L)
            }
            // print_jobs: attempts is an Int widened to Long, so 2 binds as 2L. saleId and
            // lastError bind NULL when null.
            8 -> {
                val e = value as PrintJobEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                if (e.saleId == null) statement.bindNull(3) else statement.bindText(3, e.saleId)
                statement.bindText(4, e.jobType)
                statement.bindText(5, e.payload)
                statement.bindText(6, e.printerConnectionType)
                statement.bindText(7, e.printerDisplayName)
                statement.bindText(8, e.status)
                statement.bindLong(9, e.attempts.toLong())
                if (e.lastError == null) statement.bindNull(10) else statement.bindText(10, e.lastError)
                statement.bindLong(11, e.createdAt)
                statement.bindLong(12, e.updatedAt)
            }
            // printer_health: this kind has no id field, and shopId is parameter 1, matching the
            // first column of its SQL. The two flags bind as 1 or 0, and lastProbeAt and
            // lastSuccessAt bind NULL when null.
            9 -> {
                val e = value as PrinterHealthEntity
                statement.bindText(1, e.shopId)
                statement.bindText(2, e.printerConnectionType)
                statement.bindText(3, e.printerDisplayName)
                statement.bindText(4, e.lastKnownState)
                statement.bindText(5, e.lastMessage)
                if (e.lastProbeAt == null) statement.bindNull(6) else statement.bindLong(6, e.lastProbeAt)
                if (e.lastSuccessAt == null) statement.bindNull(7) else statement.bindLong(7, e.lastSuccessAt)
                statement.bindLong(8, if (e.activeShiftEnabled) 1L else 0L)
                statement.bindLong(9, if (e.hasPendingPrintJob) 1L else 0L)
                statement.bindLong(10, e.updatedAt)
            }
            // products: the widest entity apart from settings, with 26 parameters. Each price has
            // a double at one index and an optional paise long at the next (6 and 7, 8 and 9).
            // itemType closes the list at 26.
            10 -> {
                val e = value as ProductEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.name)
                statement.bindText(4, e.sku)
                statement.bindText(5, e.barcode)
                statement.bindDouble(6, e.price)
                // A null pricePaise binds NULL at 7 while price is still bound at 6. The two
                // values are stored side by side, and neither is derived from the other here.
                if (e.pricePaise == null) statement.bindNull(7) else statement.bindLong(7, e.pricePaise)
                statement.bindDouble(8, e.purchasePrice)
                if (e.purchasePricePaise == null) statement.bindNull(9) else statement.bindLong(9, e.purchasePricePaise)
                statement.bindDouble(10, e.stockQuantity)
                statement.bindText(11, e.measurementUnit)
                statement.bindText(12, e.imagePath)
                statement.bindText(13, e.category)
                statement.bindText(14, e.brand)
                statement.bindLong(15, if (e.isActive) 1L else 0L)
                statement.bindLong(16, e.createdAt)
                statement.bindLong(17, e.updatedAt)
                statement.bindText(18, e.syncStatus)
                // parentId, variantsJson, modifiersJson and imageUrl are optional and bind NULL.
                // hasVariants becomes 1 or 0, and variantAxes and variantValues are bound without
                // a null test.
                if (e.parentId == null) statement.bindNull(19) else statement.bindText(19, e.parentId)
                statement.bindLong(20, if (e.hasVariants) 1L else 0L)
                statement.bindText(21, e.variantAxes)
                statement.bindText(22, e.variantValues)
                if (e.variantsJson == null) statement.bindNull(23) else statement.bindText(23, e.variantsJson)
                if (e.modifiersJson == null) statement.bindNull(24) else statement.bindText(24, e.modifiersJson)
                if (e.imageUrl == null) statement.bindNull(25) else statement.bindText(25, e.imageUrl)
                statement.bindText(26, e.itemType)
            }
            // purchases: unlike the sale and expense kinds, totalAmountPaise is bound directly as
            // a long with no null branch. itemCount is widened from Int, and invoiceNumber is the
            // one nullable text.
            11 -> {
                val e = value as PurchaseEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.purchaseNumber)
                statement.bindText(4, e.supplierName)
                if (e.invoiceNumber == null) statement.bindNull(5) else statement.bindText(5, e.invoiceNumber)
                statement.bindLong(6, e.purchaseDate)
                statement.bindDouble(7, e.totalAmount)
                statement.bindLong(8, e.totalAmountPaise)
                statement.bindText(9, e.paymentStatus)
                statement.bindText(10, e.paymentMode)
                statement.bindLong(11, e.itemCount.toLong())
                statement.bindDouble(12, e.totalQuantity)
                statement.bindText(13, e.notes)
                statement.bindLong(14, e.createdAt)
                statement.bindLong(15, e.updatedAt)
                statement.bindText(16, e.syncStatus)
            }
            // purchase_items: purchaseId sits at parameter 2, ahead of shopId, and the SQL column
            // list keeps the same order. Both paise cost fields are bound without null checks.
            12 -> {
                val e = value as PurchaseItemEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.purchaseId)
                statement.bindText(3, e.shopId)
                statement.bindText(4, e.productId)
                statement.bindText(5, e.productName)
                if (e.barcode == null) statement.bindNull(6) else statement.bindText(6, e.barcode)
                statement.bindDouble(7, e.quantity)
                statement.bindDouble(8, e.unitCost)
                statement.bindLong(9, e.unitCostPaise)
                statement.bindDouble(10, e.totalCost)
                statement.bindLong(11, e.totalCostPaise)
                statement.bindLong(12, e.createdAt)
            }
            // sales with INSERT OR ABORT: a row that clashes with an existing key makes SQLite
            // raise a constraint error and undo this statement's changes, so the caller sees a
            // failure instead of an overwrite. Its 31 bindings are identical to kind 14.
            13 -> {
                val e = value as SaleEntity
                statement.bindText(1, e.id)
                // clientSaleId is bound as its own column beside id. Parameters 5 to 16 alternate
                // a double amount with its optional paise long, for example subtotal at 5 and
                // subtotalPaise at 6.
                statement.bindText(2, e.clientSaleId)
                statement.bindText(3, e.shopId)
                statement.bindText(4, e.receiptNumber)
                statement.bindDouble(5, e.subtotal)
                if (e.subtotalPaise == null) statement.bindNull(6) else statement.bindLong(6, e.subtotalPaise)
                statement.bindDouble(7, e.taxAmount)
                if (e.taxAmountPaise == null) statement.bindNull(8) else statement.bindLong(8, e.taxAmountPaise)
                statement.bindDouble(9, e.discountAmount)
                if (e.discountAmountPaise == null) statement.bindNull(10) else statement.bindLong(10, e.discountAmountPaise)
                statement.bindDouble(11, e.deliveryChargeAmount)
                if (e.deliveryChargeAmountPaise == null) statement.bindNull(12) else statement.bindLong(12, e.deliveryChargeAmountPaise)
                statement.bindDouble(13, e.packingChargeAmount)
                if (e.packingChargeAmountPaise == null) statement.bindNull(14) else statement.bindLong(14, e.packingChargeAmountPaise)
                statement.bindDouble(15, e.totalAmount)
                if (e.totalAmountPaise == null) statement.bindNull(16) else statement.bindLong(16, e.totalAmountPaise)
                statement.bindText(17, e.paymentMode)
                if (e.customerId == null) statement.bindNull(18) else statement.bindText(18, e.customerId)
                statement.bindText(19, e.paymentStatus)
                statement.bindText(20, e.cashierId)
                statement.bindLong(21, e.createdAt)
                statement.bindText(22, e.syncStatus)
                if (e.note == null) statement.bindNull(23) else statement.bindText(23, e.note)
                statement.bindText(24, e.orderType)
                if (e.tableId == null) statement.bindNull(25) else statement.bindText(25, e.tableId)
                if (e.kitchenTicketId == null) statement.bindNull(26) else statement.bindText(26, e.kitchenTicketId)
                statement.bindText(27, e.terminalType)
                statement.bindText(28, e.status)
                // cashReceivedAmount and changeReturnedAmount are optional doubles. Each binds
                // NULL independently when it is null.
                if (e.cashReceivedAmount == null) statement.bindNull(29) else statement.bindDouble(29, e.cashReceivedAmount)
                if (e.changeReturnedAmount == null) statement.bindNull(30) else statement.bindDouble(30, e.changeReturnedAmount)
                if (e.billedByStaffName == null) statement.bindNull(31) else statement.bindText(31, e.billedByStaffName)
            }
            // Same sale bindings as kind 13, paired with INSERT OR REPLACE, which deletes an
            // existing row that conflicts on a key and inserts this one. Changes to either body
            // must be copied to the other.
            14 -> {
                val e = value as SaleEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.clientSaleId)
                statement.bindText(3, e.shopId)
                statement.bindText(4, e.receiptNumber)
                statement.bindDouble(5, e.subtotal)
                if (e.subtotalPaise == null) statement.bindNull(6) else statement.bindLong(6, e.subtotalPaise)
                statement.bindDouble(7, e.taxAmount)
                if (e.taxAmountPaise == null) statement.bindNull(8) else statement.bindLong(8, e.taxAmountPaise)
                statement.bindDouble(9, e.discountAmount)
                if (e.discountAmountPaise == null) statement.bindNull(10) else statement.bindLong(10, e.discountAmountPaise)
                statement.bindDouble(11, e.deliveryChargeAmount)
                if (e.deliveryChargeAmountPaise == null) statement.bindNull(12) else statement.bindLong(12, e.deliveryChargeAmountPaise)
                statement.bindDouble(13, e.packingChargeAmount)
                if (e.packingChargeAmountPaise == null) statement.bindNull(14) else statement.bindLong(14, e.packingChargeAmountPaise)
                statement.bindDouble(15, e.totalAmount)
                if (e.totalAmountPaise == null) statement.bindNull(16) else statement.bindLong(16, e.totalAmountPaise)
                statement.bindText(17, e.paymentMode)
                if (e.customerId == null) statement.bindNull(18) else statement.bindText(18, e.customerId)
                statement.bindText(19, e.paymentStatus)
                statement.bindText(20, e.cashierId)
                statement.bindLong(21, e.createdAt)
                statement.bindText(22, e.syncStatus)
                if (e.note == null) statement.bindNull(23) else statement.bindText(23, e.note)
                statement.bindText(24, e.orderType)
                if (e.tableId == null) statement.bindNull(25) else statement.bindText(25, e.tableId)
                if (e.kitchenTicketId == null) statement.bindNull(26) else statement.bindText(26, e.kitchenTicketId)
                statement.bindText(27, e.terminalType)
                statement.bindText(28, e.status)
                if (e.cashReceivedAmount == null) statement.bindNull(29) else statement.bindDouble(29, e.cashReceivedAmount)
                if (e.changeReturnedAmount == null) statement.bindNull(30) else statement.bindDouble(30, e.changeReturnedAmount)
                if (e.billedByStaffName == null) statement.bindNull(31) else statement.bindText(31, e.billedByStaffName)
            }
            // sale_items with INSERT OR ABORT, sharing all 17 bindings with kind 16. A duplicate
            // key fails the statement rather than overwriting the existing line.
            15 -> {
                val e = value as SaleItemEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.saleId)
                statement.bindText(4, e.productId)
                statement.bindText(5, e.productName)
                statement.bindDouble(6, e.quantity)
                statement.bindText(7, e.measurementUnit)
                statement.bindDouble(8, e.unitPrice)
                if (e.unitPricePaise == null) statement.bindNull(9) else statement.bindLong(9, e.unitPricePaise)
                statement.bindDouble(10, e.lineTotal)
                if (e.lineTotalPaise == null) statement.bindNull(11) else statement.bindLong(11, e.lineTotalPaise)
                // variantId, variantName and modifiersJson are optional and bind NULL when null.
                // itemStatus at 17 is bound without a null test.
                if (e.variantId == null) statement.bindNull(12) else statement.bindText(12, e.variantId)
                if (e.variantName == null) statement.bindNull(13) else statement.bindText(13, e.variantName)
                if (e.modifiersJson == null) statement.bindNull(14) else statement.bindText(14, e.modifiersJson)
                statement.bindDouble(15, e.unitCost)
                if (e.unitCostPaise == null) statement.bindNull(16) else statement.bindLong(16, e.unitCostPaise)
                statement.bindText(17, e.itemStatus)
            }
            // The replacing counterpart of kind 15. Keep both bodies and both SQL strings in step.
            16 -> {
                val e = value as SaleItemEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.saleId)
                statement.bindText(4, e.productId)
                statement.bindText(5, e.productName)
                statement.bindDouble(6, e.quantity)
                statement.bindText(7, e.measurementUnit)
                statement.bindDouble(8, e.unitPrice)
                if (e.unitPricePaise == null) statement.bindNull(9) else statement.bindLong(9, e.unitPricePaise)
                statement.bindDouble(10, e.lineTotal)
                if (e.lineTotalPaise == null) statement.bindNull(11) else statement.bindLong(11, e.lineTotalPaise)
                if (e.variantId == null) statement.bindNull(12) else statement.bindText(12, e.variantId)
                if (e.variantName == null) statement.bindNull(13) else statement.bindText(13, e.variantName)
                if (e.modifiersJson == null) statement.bindNull(14) else statement.bindText(14, e.modifiersJson)
                statement.bindDouble(15, e.unitCost)
                if (e.unitCostPaise == null) statement.bindNull(16) else statement.bindLong(16, e.unitCostPaise)
                statement.bindText(17, e.itemStatus)
            }
            // sale_payments: amount is always bound as a double, while amountPaise may be null and
            // then binds NULL.
            17 -> {
                val e = value as SalePaymentEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.shopId)
                statement.bindText(3, e.saleId)
                statement.bindText(4, e.method)
                statement.bindDouble(5, e.amount)
                if (e.amountPaise == null) statement.bindNull(6) else statement.bindLong(6, e.amountPaise)
                statement.bindLong(7, e.createdAt)
                statement.bindText(8, e.syncStatus)
            }
            // settings has 78 parameters, so its binding lives in bindSettings to keep this when
            // readable. The cast still throws if value is not a SettingsEntity.
            18 -> bindSettings(statement, value as SettingsEntity)
            // stock_movements: quantityDelta is bound as a double, so fractional quantities such
            // as 0.5 are kept. saleId binds NULL when null, and clientMovementId is stored as a
            // column separate from id.
            19 -> {
                val e = value as StockMovementEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.clientMovementId)
                statement.bindText(3, e.shopId)
                statement.bindText(4, e.productId)
                if (e.saleId == null) statement.bindNull(5) else statement.bindText(5, e.saleId)
                statement.bindDouble(6, e.quantityDelta)
                statement.bindText(7, e.movementType)
                statement.bindText(8, e.reason)
                statement.bindLong(9, e.createdAt)
                statement.bindText(10, e.syncStatus)
            }
            // sync_queue: the entry id feeds the column named id, and retryCount is widened from Int,
            // so 3 binds as 3L. errorMessage, lastAttemptAt and syncedAt bind NULL when null.
            20 -> {
                val e = value as SyncQueueEntity
                statement.bindText(1, e.id)
                statement.bindText(2, e.entityType)
                statement.bindText(3, e.entityId)
                statement.bindText(4, e.operation)
                statement.bindText(5, e.shopId)
                statement.bindText(6, e.idempotencyKey)
                statement.bindText(7, e.status)
                statement.bindLong(8, e.retryCount.toLong())
                if (e.errorMessage == null) statement.bindNull(9) else statement.bindText(9, e.errorMessage)
                statement.bindLong(10, e.createdAt)
                statement.bindLong(11, e.updatedAt)
                if (e.lastAttemptAt == null) statement.bindNull(12) else statement.bindLong(12, e.lastAttemptAt)
                if (e.syncedAt == null) statement.bindNull(13) else statement.bindLong(13, e.syncedAt)
            }
            else -> {
                // Any kind not matched above, including negative or out-of-range numbers, lands
                // here and expects a SystemLogEntity.
                val e = value as SystemLogEntity
                // logId is bound into nullif(?, 0) in the SQL. A logId of 0 becomes NULL, so the
                // id column receives NULL instead of 0, which lets SQLite pick a row id if that
                // column is an INTEGER PRIMARY KEY. A logId of 42 is stored as 42.
                statement.bindLong(1, e.logId.toLong())
                // shopId is optional for log rows and binds NULL when null. metadataJson is bound
                // as text without a null test.
                if (e.shopId == null) statement.bindNull(2) else statement.bindText(2, e.shopId)
                statement.bindText(3, e.eventType)
                statement.bindText(4, e.severity)
                statement.bindText(5, e.subsystem)
                statement.bindText(6, e.message)
                statement.bindText(7, e.metadataJson)
                statement.bindLong(8, e.createdAt)
            }
        }
    }

    /**
     * Binds a SettingsEntity to the 78 placeholders of the kind 18 statement, in the same order as
     * its column list. Booleans become 1 or 0, and Int widths, ports and USB ids are widened to
     * Long. The Bluetooth, USB and network identifiers of both printers, plus staffPin and
     * lastSyncAt, bind NULL when null.
     */
    private fun bindSettings(statement: SQLiteStatement, value: SettingsEntity) {
        statement.bindText(1, value.shopId)
        // id is written to the column named id, which is the second column of the settings
        // SQL after shopId. Swapping parameters 1 and 2 would store each value in the other's
        // column.
        statement.bindText(2, value.id)
        statement.bindText(3, value.shopName)
        statement.bindText(4, value.ownerName)
        statement.bindText(5, value.contactPhone)
        statement.bindText(6, value.contactEmail)
        statement.bindText(7, value.city)
        statement.bindText(8, value.country)
        statement.bindText(9, value.streetAddress)
        statement.bindText(10, value.state)
        statement.bindText(11, value.postalCode)
        statement.bindText(12, value.tagline)
        statement.bindLong(13, if (value.printPhoneEnabled) 1L else 0L)
        statement.bindLong(14, if (value.printEmailEnabled) 1L else 0L)
        statement.bindLong(15, if (value.printAddressEnabled) 1L else 0L)
        statement.bindLong(16, if (value.printTaxIdEnabled) 1L else 0L)
        statement.bindLong(17, if (value.printTaglineEnabled) 1L else 0L)
        statement.bindText(18, value.businessLicenseNumber)
        statement.bindLong(19, if (value.printBusinessLicenseEnabled) 1L else 0L)
        statement.bindLong(20, if (value.printPaymentModeEnabled) 1L else 0L)
        statement.bindLong(21, if (value.printTotalItemsEnabled) 1L else 0L)
        statement.bindLong(22, if (value.printCustomerNameEnabled) 1L else 0L)
        statement.bindText(23, value.taxId)
        statement.bindText(24, value.taxType)
        statement.bindText(25, value.appLanguageCode)
        statement.bindText(26, value.currencyCode)
        statement.bindLong(27, if (value.taxEnabled) 1L else 0L)
        statement.bindDouble(28, value.taxRatePercent)
        statement.bindLong(29, if (value.globalDiscountEnabled) 1L else 0L)
        statement.bindDouble(30, value.globalDiscountPercent)
        statement.bindText(31, value.receiptFooter)
        statement.bindText(32, value.logoImagePath)
        statement.bindLong(33, if (value.printLogoEnabled) 1L else 0L)
        statement.bindLong(34, if (value.printShopNameWithLogo) 1L else 0L)
        statement.bindText(35, value.merchantPaymentDisplayName)
        statement.bindText(36, value.merchantPaymentQrContent)
        statement.bindText(37, value.printerConnectionType)
        // printerPaperWidthMm is an Int widened to Long, so 58 binds as 58L.
        statement.bindLong(38, value.printerPaperWidthMm.toLong())
        statement.bindText(39, value.printerDisplayName)
        if (value.bluetoothPrinterAddress == null) statement.bindNull(40) else statement.bindText(40, value.bluetoothPrinterAddress)
        // usbVendorId is widened from Int only after the null test, so a null value stores NULL
        // rather than 0.
        if (value.usbVendorId == null) statement.bindNull(41) else statement.bindLong(41, value.usbVendorId.toLong())
        if (value.usbProductId == null) statement.bindNull(42) else statement.bindLong(42, value.usbProductId.toLong())
        statement.bindText(43, value.paymentSuccessAudioMode)
        statement.bindLong(44, if (value.printerActiveShiftEnabled) 1L else 0L)
        statement.bindLong(45, if (value.autoBackupEnabled) 1L else 0L)
        statement.bindLong(46, if (value.telemetryConsentGiven) 1L else 0L)
        statement.bindText(47, value.invoiceTemplate)
        statement.bindLong(48, if (value.printPaymentQrEnabled) 1L else 0L)
        statement.bindLong(49, if (value.taxInclusive) 1L else 0L)
        statement.bindLong(50, if (value.staffModeEnabled) 1L else 0L)
        if (value.staffPin == null) statement.bindNull(51) else statement.bindText(51, value.staffPin)
        statement.bindLong(52, if (value.hasCompletedSetup) 1L else 0L)
        statement.bindText(53, value.businessType)
        statement.bindText(54, value.orderMode)
        statement.bindLong(55, if (value.kioskQrPaymentEnabled) 1L else 0L)
        statement.bindLong(56, if (value.qrMenuOrderingEnabled) 1L else 0L)
        statement.bindLong(57, if (value.deliveryChargesEnabled) 1L else 0L)
        statement.bindDouble(58, value.deliveryChargeAmount)
        statement.bindLong(59, if (value.packingChargesEnabled) 1L else 0L)
        statement.bindDouble(60, value.packingChargeAmount)
        statement.bindLong(61, if (value.cashPaymentEnabled) 1L else 0L)
        statement.bindLong(62, if (value.upiPaymentEnabled) 1L else 0L)
        statement.bindLong(63, if (value.payLaterEnabled) 1L else 0L)
        statement.bindLong(64, if (value.autoPrintReceiptEnabled) 1L else 0L)
        statement.bindLong(65, if (value.useSeparateKitchenPrinter) 1L else 0L)
        statement.bindText(66, value.kitchenPrinterConnectionType)
        statement.bindText(67, value.kitchenPrinterDisplayName)
        if (value.kitchenBluetoothPrinterAddress == null) statement.bindNull(68) else statement.bindText(68, value.kitchenBluetoothPrinterAddress)
        if (value.kitchenUsbVendorId == null) statement.bindNull(69) else statement.bindLong(69, value.kitchenUsbVendorId.toLong())
        if (value.kitchenUsbProductId == null) statement.bindNull(70) else statement.bindLong(70, value.kitchenUsbProductId.toLong())
        if (value.kitchenNetworkIp == null) statement.bindNull(71) else statement.bindText(71, value.kitchenNetworkIp)
        // kitchenNetworkPort has no null branch, unlike kitchenNetworkIp above, so a port number
        // is always stored even when the IP is NULL.
        statement.bindLong(72, value.kitchenNetworkPort.toLong())
        statement.bindLong(73, value.kitchenPaperWidthMm.toLong())
        statement.bindText(74, value.staffMembersJson)
        statement.bindLong(75, if (value.printBilledByEnabled) 1L else 0L)
        statement.bindText(76, value.defaultStaffName)
        statement.bindLong(77, value.updatedAt)
        // lastSyncAt is the last of the 78 parameters, and a null value binds NULL.
        if (value.lastSyncAt == null) statement.bindNull(78) else statement.bindLong(78, value.lastSyncAt)
    }

    /**
     * Returns the complete INSERT statement for the current kind, using the same numbers as
     * bind. Each string names its columns explicitly and has one ? per bound parameter, so
     * the count of ? must equal the highest index bound for that kind, for example 16 for kind 0.
     */
    override fun createQuery(): String = when (kind) {
        // OR REPLACE, used by most kinds: on a primary or unique key conflict, SQLite deletes the
        // existing row and inserts the new one. The insert then acts as an upsert that overwrites
        // every column.
        0 -> "INSERT OR REPLACE INTO `cash_shifts` (`id`,`shopId`,`openedAt`,`openingFloat`,`openingFloatPaise`,`closedAt`,`cashSales`,`cashExpenses`,`expectedCash`,`countedCash`,`countedCashPaise`,`status`,`cashierId`,`note`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        1 -> "INSERT OR REPLACE INTO `categories` (`id`,`shopId`,`name`,`imageUrl`,`localImagePath`,`colorHex`,`iconName`,`sortOrder`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        // OR IGNORE: a conflicting row is skipped and no error is raised, so the existing category
        // keeps all of its values.
        2 -> "INSERT OR IGNORE INTO `categories` (`id`,`shopId`,`name`,`imageUrl`,`localImagePath`,`colorHex`,`iconName`,`sortOrder`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        3 -> "INSERT OR REPLACE INTO `customers` (`id`,`shopId`,`name`,`phone`,`gstNumber`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?)"
        4 -> "INSERT OR REPLACE INTO `customer_ledger_entries` (`id`,`shopId`,`customerId`,`saleId`,`amount`,`entryType`,`note`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?)"
        5 -> "INSERT OR REPLACE INTO `expenses` (`id`,`shopId`,`amount`,`amountPaise`,`category`,`paymentSource`,`note`,`createdAt`,`syncStatus`,`purchaseId`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        // barcode is listed first, and measurement_unit is the one snake_case column name here,
        // receiving measurementUnit.
        6 -> "INSERT OR REPLACE INTO `master_products` (`barcode`,`name`,`brand`,`category`,`measurement_unit`,`mrp`,`imageUrl`) VALUES (?,?,?,?,?,?,?)"
        7 -> "INSERT OR REPLACE INTO `notifications` (`id`,`shopId`,`category`,`priority`,`title`,`message`,`actionRoute`,`createdAt`,`isRead`) VALUES (?,?,?,?,?,?,?,?,?)"
        8 -> "INSERT OR REPLACE INTO `print_jobs` (`id`,`shopId`,`saleId`,`jobType`,`payload`,`printerConnectionType`,`printerDisplayName`,`status`,`attempts`,`lastError`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        9 -> "INSERT OR REPLACE INTO `printer_health` (`shopId`,`printerConnectionType`,`printerDisplayName`,`lastKnownState`,`lastMessage`,`lastProbeAt`,`lastSuccessAt`,`activeShiftEnabled`,`hasPendingPrintJob`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        // Twenty-six columns in the same order as the kind 10 bindings, ending with itemType.
        10 -> "INSERT OR REPLACE INTO `products` (`id`,`shopId`,`name`,`sku`,`barcode`,`price`,`pricePaise`,`purchasePrice`,`purchasePricePaise`,`stockQuantity`,`measurementUnit`,`imagePath`,`category`,`brand`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`,`parentId`,`hasVariants`,`variantAxes`,`variantValues`,`variantsJson`,`modifiersJson`,`imageUrl`,`itemType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        11 -> "INSERT OR REPLACE INTO `purchases` (`id`,`shopId`,`purchaseNumber`,`supplierName`,`invoiceNumber`,`purchaseDate`,`totalAmount`,`totalAmountPaise`,`paymentStatus`,`paymentMode`,`itemCount`,`totalQuantity`,`notes`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        12 -> "INSERT OR REPLACE INTO `purchase_items` (`id`,`purchaseId`,`shopId`,`productId`,`productName`,`barcode`,`quantity`,`unitCost`,`unitCostPaise`,`totalCost`,`totalCostPaise`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        // OR ABORT: a conflict raises a constraint error, and this statement's changes are undone.
        // Earlier statements of an open transaction stay in place.
        13 -> "INSERT OR ABORT INTO `sales` (`id`,`clientSaleId`,`shopId`,`receiptNumber`,`subtotal`,`subtotalPaise`,`taxAmount`,`taxAmountPaise`,`discountAmount`,`discountAmountPaise`,`deliveryChargeAmount`,`deliveryChargeAmountPaise`,`packingChargeAmount`,`packingChargeAmountPaise`,`totalAmount`,`totalAmountPaise`,`paymentMode`,`customerId`,`paymentStatus`,`cashierId`,`createdAt`,`syncStatus`,`note`,`orderType`,`tableId`,`kitchenTicketId`,`terminalType`,`status`,`cashReceivedAmount`,`changeReturnedAmount`,`billedByStaffName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // The same columns as kind 13 with REPLACE, so a sale row with an existing key is
        // overwritten in full.
        14 -> "INSERT OR REPLACE INTO `sales` (`id`,`clientSaleId`,`shopId`,`receiptNumber`,`subtotal`,`subtotalPaise`,`taxAmount`,`taxAmountPaise`,`discountAmount`,`discountAmountPaise`,`deliveryChargeAmount`,`deliveryChargeAmountPaise`,`packingChargeAmount`,`packingChargeAmountPaise`,`totalAmount`,`totalAmountPaise`,`paymentMode`,`customerId`,`paymentStatus`,`cashierId`,`createdAt`,`syncStatus`,`note`,`orderType`,`tableId`,`kitchenTicketId`,`terminalType`,`status`,`cashReceivedAmount`,`changeReturnedAmount`,`billedByStaffName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // ABORT counterpart of kind 16 for sale_items; a duplicate key fails instead of replacing
        // the line.
        15 -> "INSERT OR ABORT INTO `sale_items` (`id`,`shopId`,`saleId`,`productId`,`productName`,`quantity`,`measurementUnit`,`unitPrice`,`unitPricePaise`,`lineTotal`,`lineTotalPaise`,`variantId`,`variantName`,`modifiersJson`,`unitCost`,`unitCostPaise`,`itemStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        16 -> "INSERT OR REPLACE INTO `sale_items` (`id`,`shopId`,`saleId`,`productId`,`productName`,`quantity`,`measurementUnit`,`unitPrice`,`unitPricePaise`,`lineTotal`,`lineTotalPaise`,`variantId`,`variantName`,`modifiersJson`,`unitCost`,`unitCostPaise`,`itemStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        17 -> "INSERT OR REPLACE INTO `sale_payments` (`id`,`shopId`,`saleId`,`method`,`amount`,`amountPaise`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?)"
        // The column list starts with shopId and then id, matching bindSettings, which binds
        // shopId and then recordId. It has 78 placeholders, one per bound parameter.
        18 -> "INSERT OR REPLACE INTO `settings` (`shopId`,`id`,`shopName`,`ownerName`,`contactPhone`,`contactEmail`,`city`,`country`,`streetAddress`,`state`,`postalCode`,`tagline`,`printPhoneEnabled`,`printEmailEnabled`,`printAddressEnabled`,`printTaxIdEnabled`,`printTaglineEnabled`,`businessLicenseNumber`,`printBusinessLicenseEnabled`,`printPaymentModeEnabled`,`printTotalItemsEnabled`,`printCustomerNameEnabled`,`taxId`,`taxType`,`appLanguageCode`,`currencyCode`,`taxEnabled`,`taxRatePercent`,`globalDiscountEnabled`,`globalDiscountPercent`,`receiptFooter`,`logoImagePath`,`printLogoEnabled`,`printShopNameWithLogo`,`merchantPaymentDisplayName`,`merchantPaymentQrContent`,`printerConnectionType`,`printerPaperWidthMm`,`printerDisplayName`,`bluetoothPrinterAddress`,`usbVendorId`,`usbProductId`,`paymentSuccessAudioMode`,`printerActiveShiftEnabled`,`autoBackupEnabled`,`telemetryConsentGiven`,`invoiceTemplate`,`printPaymentQrEnabled`,`taxInclusive`,`staffModeEnabled`,`staffPin`,`hasCompletedSetup`,`businessType`,`orderMode`,`kioskQrPaymentEnabled`,`qrMenuOrderingEnabled`,`deliveryChargesEnabled`,`deliveryChargeAmount`,`packingChargesEnabled`,`packingChargeAmount`,`cashPaymentEnabled`,`upiPaymentEnabled`,`payLaterEnabled`,`autoPrintReceiptEnabled`,`useSeparateKitchenPrinter`,`kitchenPrinterConnectionType`,`kitchenPrinterDisplayName`,`kitchenBluetoothPrinterAddress`,`kitchenUsbVendorId`,`kitchenUsbProductId`,`kitchenNetworkIp`,`kitchenNetworkPort`,`kitchenPaperWidthMm`,`staffMembersJson`,`printBilledByEnabled`,`defaultStaffName`,`updatedAt`,`lastSyncAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        19 -> "INSERT OR REPLACE INTO `stock_movements` (`id`,`clientMovementId`,`shopId`,`productId`,`saleId`,`quantityDelta`,`movementType`,`reason`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        // The id column here receives the entry id from bind. The three nullable columns,
        // errorMessage, lastAttemptAt and syncedAt, sit at positions 9, 12 and 13.
        20 -> "INSERT OR REPLACE INTO `sync_queue` (`id`,`entityType`,`entityId`,`operation`,`shopId`,`idempotencyKey`,`status`,`retryCount`,`errorMessage`,`createdAt`,`updatedAt`,`lastAttemptAt`,`syncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `system_logs` (`id`,`shopId`,`eventType`,`severity`,`subsystem`,`message`,`metadataJson`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"
    }
}
