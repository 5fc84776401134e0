/*
 * Turns one integer selector and one string into a one-argument function that runs a single small
 * operation. Most selectors read or delete rows over an SQLiteConnection in the sales, sale_items,
 * sale_payments, settings, stock_movements, sync_queue and system_logs tables. A few others work
 * in memory on a string, a Double or a cart list. A caller builds the object with the string and
 * the selector, then calls it with the input that selector needs. invoke casts that input and
 * forwards it to one private method. Each database method prepares one statement, binds the string
 * as parameter 1, steps through the rows, maps them to entities and closes the statement in a
 * finally block. The object holds no mutable state, so calling it again simply runs the operation
 * again.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.model.RecentSaleItemRecord
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.data.local.entity.SystemLogEntity

/**
 * Shared function object for the shop queries; [kind] selects the query and
 * [argument] is the single string it is bound to (mostly the shop id).
 */
class ShopDataQuery(
    @JvmField
    val argument: String,
    @JvmField
    val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Picks the operation by kind. Selectors 0 to 24 expect an SQLiteConnection and return a list,
     * a nullable entity, a count, a timestamp or Unit; any other value reads the recent system logs.
     * The declared return type is Any?, so callers must cast the result back to the type they
     * expect. (The text and cart steps that shared this class are CartTextAction.)
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            // Selectors 0, 1 and 4 map whole sale rows the same way. They differ only in their
            // WHERE filter: status COMPLETED, no filter at all, or payment mode PENDING.
            0 -> return loadCompletedSales(input as SQLiteConnection)
            1 -> return loadSales(input as SQLiteConnection)
            // The result is a nullable Long, so a shop with no receipt numbers of the matching
            // shape gives null, not 0.
            2 -> return findMaxReceiptSequence(input as SQLiteConnection)
            // The delete branches return Unit, which reaches the caller as the Kotlin Unit object
            // and carries no count of removed rows.
            3 -> return deleteSales(input as SQLiteConnection)
            // This selector filters on the paymentMode column, not on status.
            4 -> return loadPendingSales(input as SQLiteConnection)
            // Timestamps come back as a Long, and 0 means the shop has no qualifying rows.
            5 -> return latestSaleTime(input as SQLiteConnection)
            // Counts only completed sales whose payment status is neither REFUNDED nor CANCELLED.
            6 -> return latestCompletedSaleTime(input as SQLiteConnection)
            // Returns line items joined to their sale's createdAt, not whole sales.
            7 -> return loadRecentSaleItems(input as SQLiteConnection)
            8 -> return loadPendingSales(input as SQLiteConnection)
            // Every item of every sale of the shop, grouped next to each other by saleId.
            9 -> return loadSaleItems(input as SQLiteConnection)
            // Selectors 3, 10, 11, 14, 17 and 24 each clear one table for the shop. Each one runs
            // on its own connection call, so any ordering between them is up to the caller.
            10 -> return deleteSaleItems(input as SQLiteConnection)
            11 -> return deleteSalePayments(input as SQLiteConnection)
            // Payments come back oldest first, unlike the sale lists, which are newest first.
            12 -> return loadSalePayments(input as SQLiteConnection)
            // Returns null when the shop has no settings row with the id "main".
            13 -> return loadSettingsOrNull(input as SQLiteConnection)
            14 -> return deleteSettings(input as SQLiteConnection)
            // Same lookup and result shape as selector 13: the "main" settings row of the shop, or
            // null.
            15 -> return findSettingsOrNull(input as SQLiteConnection)
            // Returns every movement of the shop, whatever its sync state.
            16 -> return loadStockMovements(input as SQLiteConnection)
            17 -> return deleteStockMovements(input as SQLiteConnection)
            // Per-product sums that include only movements whose queue entries are still
            // outstanding.
            18 -> return loadPendingStockDeltas(input as SQLiteConnection)
            19 -> return latestStockMovementTime(input as SQLiteConnection)
            // This branch treats argument as the id of a sync_queue row, not as a shop id.
            20 -> return findSyncQueueEntry(input as SQLiteConnection)
            // The three counting branches return Int. Each one is a plain COUNT(*), so no match
            // gives 0 rather than null.
            21 -> return countFailedSyncEntries(input as SQLiteConnection)
            22 -> return countLostSyncEntries(input as SQLiteConnection)
            23 -> return countUnsyncedEntries(input as SQLiteConnection)
            // Removes the shop's queue entries whatever their status.
            24 -> return deleteSyncQueue(input as SQLiteConnection)
            // Reads at most 120 log rows, newest first.
            else -> return loadRecentSystemLogs(input as SQLiteConnection)
        }
    }

    /**
     * Reads every sale of the shop whose status equals 'COMPLETED', newest createdAt first, and
     * maps each row to a SaleEntity. No match gives an empty list, never null. Payment status is
     * not filtered, so completed sales later marked REFUNDED or CANCELLED are still included;
     * latestCompletedSaleTime and loadRecentSaleItems exclude them.
     */
    private fun loadCompletedSales(connection: SQLiteConnection): List<SaleEntity> {
        // prepare runs before the try, so if the SQL fails to compile there is nothing to close.
        // Once it succeeds, the finally block always releases the statement, even when a column
        // lookup or a read throws.
        val statement = connection.prepare("SELECT * FROM sales WHERE shopId = ? AND status = 'COMPLETED' ORDER BY createdAt DESC")
        try {
            // Bind positions start at 1, while the column indexes used below are 0-based positions
            // returned by getColumnIndexOrThrow.
            statement.bindText(1, argument)
            // Looking indexes up by name keeps the mapping independent of the table's column
            // order. getColumnIndexOrThrow throws when a column is missing, so a schema without
            // one of these columns fails here, before the first step, even if no row would match.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val clientSaleIdIndex = getColumnIndexOrThrow(statement, "clientSaleId")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val receiptNumberIndex = getColumnIndexOrThrow(statement, "receiptNumber")
            val subtotalIndex = getColumnIndexOrThrow(statement, "subtotal")
            val subtotalPaiseIndex = getColumnIndexOrThrow(statement, "subtotalPaise")
            val taxAmountIndex = getColumnIndexOrThrow(statement, "taxAmount")
            val taxAmountPaiseIndex = getColumnIndexOrThrow(statement, "taxAmountPaise")
            val discountAmountIndex = getColumnIndexOrThrow(statement, "discountAmount")
            val discountAmountPaiseIndex = getColumnIndexOrThrow(statement, "discountAmountPaise")
            val deliveryChargeAmountIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val deliveryChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
            val packingChargeAmountIndex = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val packingChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
            val totalAmountIndex = getColumnIndexOrThrow(statement, "totalAmount")
            val totalAmountPaiseIndex = getColumnIndexOrThrow(statement, "totalAmountPaise")
            val paymentModeIndex = getColumnIndexOrThrow(statement, "paymentMode")
            val customerIdIndex = getColumnIndexOrThrow(statement, "customerId")
            val paymentStatusIndex = getColumnIndexOrThrow(statement, "paymentStatus")
            val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
            val noteIndex = getColumnIndexOrThrow(statement, "note")
            val orderTypeIndex = getColumnIndexOrThrow(statement, "orderType")
            val tableIdIndex = getColumnIndexOrThrow(statement, "tableId")
            val kitchenTicketIdIndex = getColumnIndexOrThrow(statement, "kitchenTicketId")
            val terminalTypeIndex = getColumnIndexOrThrow(statement, "terminalType")
            val statusIndex = getColumnIndexOrThrow(statement, "status")
            val cashReceivedAmountIndex = getColumnIndexOrThrow(statement, "cashReceivedAmount")
            val changeReturnedAmountIndex = getColumnIndexOrThrow(statement, "changeReturnedAmount")
            val billedByStaffNameIndex = getColumnIndexOrThrow(statement, "billedByStaffName")
            // Rows are collected into a fresh list in exactly the order the ORDER BY produces.
            val result = ArrayList<SaleEntity>()
            // step returns true once for each result row and false after the last, so zero
            // matching rows skip the loop and leave the list empty.
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val clientSaleId = statement.getText(clientSaleIdIndex)
                val shopId = statement.getText(shopIdIndex)
                val receiptNumber = statement.getText(receiptNumberIndex)
                val subtotal = statement.getDouble(subtotalIndex)
                // The isNull check comes first because reading a NULL integer column through
                // getLong yields 0. Without the check, a missing paise amount would become a real
                // zero, so every Paise field stays null when the column was never written.
                val subtotalPaise: Long? = if (statement.isNull(subtotalPaiseIndex)) null else statement.getLong(subtotalPaiseIndex)
                val taxAmount = statement.getDouble(taxAmountIndex)
                val taxAmountPaise: Long? = if (statement.isNull(taxAmountPaiseIndex)) null else statement.getLong(taxAmountPaiseIndex)
                val discountAmount = statement.getDouble(discountAmountIndex)
                val discountAmountPaise: Long? = if (statement.isNull(discountAmountPaiseIndex)) null else statement.getLong(discountAmountPaiseIndex)
                val deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex)
                val deliveryChargeAmountPaise: Long? = if (statement.isNull(deliveryChargeAmountPaiseIndex)) null else statement.getLong(deliveryChargeAmountPaiseIndex)
                val packingChargeAmount = statement.getDouble(packingChargeAmountIndex)
                val packingChargeAmountPaise: Long? = if (statement.isNull(packingChargeAmountPaiseIndex)) null else statement.getLong(packingChargeAmountPaiseIndex)
                val totalAmount = statement.getDouble(totalAmountIndex)
                val totalAmountPaise: Long? = if (statement.isNull(totalAmountPaiseIndex)) null else statement.getLong(totalAmountPaiseIndex)
                val paymentMode = statement.getText(paymentModeIndex)
                // customerId, note, tableId, kitchenTicketId and billedByStaffName are the only
                // text columns read behind a NULL check. The other text columns are read directly.
                val customerId: String? = if (statement.isNull(customerIdIndex)) null else statement.getText(customerIdIndex)
                val paymentStatus = statement.getText(paymentStatusIndex)
                val cashierId = statement.getText(cashierIdIndex)
                // createdAt is the same value the ORDER BY sorts on, read as a Long.
                val createdAt = statement.getLong(createdAtIndex)
                val syncStatus = statement.getText(syncStatusIndex)
                val note: String? = if (statement.isNull(noteIndex)) null else statement.getText(noteIndex)
                val orderType = statement.getText(orderTypeIndex)
                val tableId: String? = if (statement.isNull(tableIdIndex)) null else statement.getText(tableIdIndex)
                val kitchenTicketId: String? = if (statement.isNull(kitchenTicketIdIndex)) null else statement.getText(kitchenTicketIdIndex)
                val terminalType = statement.getText(terminalTypeIndex)
                val status = statement.getText(statusIndex)
                // The cash received and change returned amounts use the same NULL guard with
                // getDouble, so a sale with no cash record keeps null instead of 0.0.
                val cashReceivedAmount: Double? = if (statement.isNull(cashReceivedAmountIndex)) null else statement.getDouble(cashReceivedAmountIndex)
                val changeReturnedAmount: Double? = if (statement.isNull(changeReturnedAmountIndex)) null else statement.getDouble(changeReturnedAmountIndex)
                val billedByStaffName: String? = if (statement.isNull(billedByStaffNameIndex)) null else statement.getText(billedByStaffNameIndex)
                // Arguments are passed by position and must follow the SaleEntity constructor
                // order exactly. Swapping two neighbouring String or Long values would still
                // compile and would silently put data in the wrong fields.
                result.add(
                    SaleEntity(
                        id, clientSaleId, shopId, receiptNumber, subtotal, subtotalPaise, taxAmount, taxAmountPaise,
                        discountAmount, discountAmountPaise, deliveryChargeAmount, deliveryChargeAmountPaise,
                        packingChargeAmount, packingChargeAmountPaise, totalAmount, totalAmountPaise, paymentMode,
                        customerId, paymentStatus, cashierId, createdAt, syncStatus, note, orderType, tableId,
                        kitchenTicketId, terminalType, status, cashReceivedAmount, changeReturnedAmount,
                        billedByStaffName
                    )
                )
            }
            // The return happens inside try, and the finally block still closes the statement
            // before the list reaches the caller.
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Uses the same column mapping as loadCompletedSales but with no status or payment filter.
     * Every sale row of the shop is returned, whatever its state, newest first.
     */
    private fun loadSales(connection: SQLiteConnection): List<SaleEntity> {
        // No column follows createdAt in the ORDER BY, so sales created at the same instant come
        // back in no defined relative order.
        val statement = connection.prepare("SELECT * FROM sales WHERE shopId = ? ORDER BY createdAt DESC")
        try {
            statement.bindText(1, argument)
            // All index lookups use one prepared statement, so they reflect the column set that
            // SELECT * produced at prepare time.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val clientSaleIdIndex = getColumnIndexOrThrow(statement, "clientSaleId")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val receiptNumberIndex = getColumnIndexOrThrow(statement, "receiptNumber")
            val subtotalIndex = getColumnIndexOrThrow(statement, "subtotal")
            val subtotalPaiseIndex = getColumnIndexOrThrow(statement, "subtotalPaise")
            val taxAmountIndex = getColumnIndexOrThrow(statement, "taxAmount")
            val taxAmountPaiseIndex = getColumnIndexOrThrow(statement, "taxAmountPaise")
            val discountAmountIndex = getColumnIndexOrThrow(statement, "discountAmount")
            val discountAmountPaiseIndex = getColumnIndexOrThrow(statement, "discountAmountPaise")
            val deliveryChargeAmountIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val deliveryChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
            val packingChargeAmountIndex = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val packingChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
            val totalAmountIndex = getColumnIndexOrThrow(statement, "totalAmount")
            val totalAmountPaiseIndex = getColumnIndexOrThrow(statement, "totalAmountPaise")
            val paymentModeIndex = getColumnIndexOrThrow(statement, "paymentMode")
            val customerIdIndex = getColumnIndexOrThrow(statement, "customerId")
            val paymentStatusIndex = getColumnIndexOrThrow(statement, "paymentStatus")
            val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
            val noteIndex = getColumnIndexOrThrow(statement, "note")
            val orderTypeIndex = getColumnIndexOrThrow(statement, "orderType")
            val tableIdIndex = getColumnIndexOrThrow(statement, "tableId")
            val kitchenTicketIdIndex = getColumnIndexOrThrow(statement, "kitchenTicketId")
            val terminalTypeIndex = getColumnIndexOrThrow(statement, "terminalType")
            val statusIndex = getColumnIndexOrThrow(statement, "status")
            val cashReceivedAmountIndex = getColumnIndexOrThrow(statement, "cashReceivedAmount")
            val changeReturnedAmountIndex = getColumnIndexOrThrow(statement, "changeReturnedAmount")
            val billedByStaffNameIndex = getColumnIndexOrThrow(statement, "billedByStaffName")
            val result = ArrayList<SaleEntity>()
            // Each iteration copies every field of the current row out before the next step moves
            // the statement to another row.
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val clientSaleId = statement.getText(clientSaleIdIndex)
                val shopId = statement.getText(shopIdIndex)
                val receiptNumber = statement.getText(receiptNumberIndex)
                val subtotal = statement.getDouble(subtotalIndex)
                // Same rule as in the completed-sales read: the NULL check must come before
                // getLong, or an absent paise value turns into 0.
                val subtotalPaise: Long? = if (statement.isNull(subtotalPaiseIndex)) null else statement.getLong(subtotalPaiseIndex)
                val taxAmount = statement.getDouble(taxAmountIndex)
                val taxAmountPaise: Long? = if (statement.isNull(taxAmountPaiseIndex)) null else statement.getLong(taxAmountPaiseIndex)
                val discountAmount = statement.getDouble(discountAmountIndex)
                val discountAmountPaise: Long? = if (statement.isNull(discountAmountPaiseIndex)) null else statement.getLong(discountAmountPaiseIndex)
                val deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex)
                val deliveryChargeAmountPaise: Long? = if (statement.isNull(deliveryChargeAmountPaiseIndex)) null else statement.getLong(deliveryChargeAmountPaiseIndex)
                val packingChargeAmount = statement.getDouble(packingChargeAmountIndex)
                val packingChargeAmountPaise: Long? = if (statement.isNull(packingChargeAmountPaiseIndex)) null else statement.getLong(packingChargeAmountPaiseIndex)
                val totalAmount = statement.getDouble(totalAmountIndex)
                val totalAmountPaise: Long? = if (statement.isNull(totalAmountPaiseIndex)) null else statement.getLong(totalAmountPaiseIndex)
                val paymentMode = statement.getText(paymentModeIndex)
                val customerId: String? = if (statement.isNull(customerIdIndex)) null else statement.getText(customerIdIndex)
                val paymentStatus = statement.getText(paymentStatusIndex)
                val cashierId = statement.getText(cashierIdIndex)
                val createdAt = statement.getLong(createdAtIndex)
                val syncStatus = statement.getText(syncStatusIndex)
                val note: String? = if (statement.isNull(noteIndex)) null else statement.getText(noteIndex)
                val orderType = statement.getText(orderTypeIndex)
                val tableId: String? = if (statement.isNull(tableIdIndex)) null else statement.getText(tableIdIndex)
                val kitchenTicketId: String? = if (statement.isNull(kitchenTicketIdIndex)) null else statement.getText(kitchenTicketIdIndex)
                val terminalType = statement.getText(terminalTypeIndex)
                val status = statement.getText(statusIndex)
                val cashReceivedAmount: Double? = if (statement.isNull(cashReceivedAmountIndex)) null else statement.getDouble(cashReceivedAmountIndex)
                val changeReturnedAmount: Double? = if (statement.isNull(changeReturnedAmountIndex)) null else statement.getDouble(changeReturnedAmountIndex)
                val billedByStaffName: String? = if (statement.isNull(billedByStaffNameIndex)) null else statement.getText(billedByStaffNameIndex)
                // The constructor call must keep the same positional order as in the other two
                // sale readers. A column added to the sales table has to be added in all three
                // places.
                result.add(
                    SaleEntity(
                        id, clientSaleId, shopId, receiptNumber, subtotal, subtotalPaise, taxAmount, taxAmountPaise,
                        discountAmount, discountAmountPaise, deliveryChargeAmount, deliveryChargeAmountPaise,
                        packingChargeAmount, packingChargeAmountPaise, totalAmount, totalAmountPaise, paymentMode,
                        customerId, paymentStatus, cashierId, createdAt, syncStatus, note, orderType, tableId,
                        kitchenTicketId, terminalType, status, cashReceivedAmount, changeReturnedAmount,
                        billedByStaffName
                    )
                )
            }
            // An empty shop gives an empty list, not null.
            return result
        } finally {
            statement.close()
        }
    }

    // Highest numeric suffix of the shop's "R-..." receipt numbers, or null when there is none.
    private fun findMaxReceiptSequence(connection: SQLiteConnection): Long? {
        // The CASE decides where the numeric part starts. For "R-A1-0042", which matches 'R-_%-%',
        // SUBSTR from position 3 gives "A1-0042"; INSTR finds its dash at 3, and 3 + 3 = 6 starts
        // the tail "0042", which is cast to 42. For "R-17", which has no second dash, the ELSE
        // branch starts after the first dash at position 2 and gives "17". MAX then takes the
        // largest of these integers over the shop's rows.
        val statement = connection.prepare("\n        SELECT MAX(\n            CAST(\n                CASE \n                    WHEN receiptNumber LIKE 'R-_%-%' \n                    THEN SUBSTR(receiptNumber, INSTR(SUBSTR(receiptNumber, 3), '-') + 3)\n                    ELSE SUBSTR(receiptNumber, INSTR(receiptNumber, '-') + 1)\n                END AS INTEGER\n            )\n        )\n        FROM sales \n        WHERE shopId = ? AND receiptNumber LIKE 'R-%'\n        ")
        // CAST to INTEGER in SQLite keeps only a leading integer prefix. A tail such as "0042a"
        // counts as 42, and a tail with no leading digits counts as 0.
        try {
            // SQLite's LIKE ignores ASCII letter case by default, so receipt numbers starting with
            // "r-" are scanned as well.
            statement.bindText(1, argument)
            // An aggregate without GROUP BY always yields exactly one row, so step is true even
            // for a shop with no sales. MAX over no rows is NULL, and the isNull check turns that
            // into a Kotlin null.
            return if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
        } finally {
            statement.close()
        }
    }

    /**
     * Removes every sales row of the shop in one statement. step executes the DELETE, and its
     * boolean is ignored because a DELETE yields no rows. This statement names only the sales
     * table; item, payment and queue rows have their own delete selectors.
     */
    private fun deleteSales(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM sales WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Filters on paymentMode = 'PENDING', not on the status column. A sale with status COMPLETED
     * whose payment mode is still PENDING therefore appears both here and in loadCompletedSales.
     */
    private fun loadPendingSales(connection: SQLiteConnection): List<SaleEntity> {
        val statement = connection.prepare("SELECT * FROM sales WHERE shopId = ? AND paymentMode = 'PENDING' ORDER BY createdAt DESC")
        try {
            // The shop id is the only bound value; 'PENDING' is written into the SQL text.
            statement.bindText(1, argument)
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val clientSaleIdIndex = getColumnIndexOrThrow(statement, "clientSaleId")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val receiptNumberIndex = getColumnIndexOrThrow(statement, "receiptNumber")
            val subtotalIndex = getColumnIndexOrThrow(statement, "subtotal")
            val subtotalPaiseIndex = getColumnIndexOrThrow(statement, "subtotalPaise")
            val taxAmountIndex = getColumnIndexOrThrow(statement, "taxAmount")
            val taxAmountPaiseIndex = getColumnIndexOrThrow(statement, "taxAmountPaise")
            val discountAmountIndex = getColumnIndexOrThrow(statement, "discountAmount")
            val discountAmountPaiseIndex = getColumnIndexOrThrow(statement, "discountAmountPaise")
            val deliveryChargeAmountIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val deliveryChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
            val packingChargeAmountIndex = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val packingChargeAmountPaiseIndex = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
            val totalAmountIndex = getColumnIndexOrThrow(statement, "totalAmount")
            val totalAmountPaiseIndex = getColumnIndexOrThrow(statement, "totalAmountPaise")
            val paymentModeIndex = getColumnIndexOrThrow(statement, "paymentMode")
            val customerIdIndex = getColumnIndexOrThrow(statement, "customerId")
            val paymentStatusIndex = getColumnIndexOrThrow(statement, "paymentStatus")
            val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
            val noteIndex = getColumnIndexOrThrow(statement, "note")
            val orderTypeIndex = getColumnIndexOrThrow(statement, "orderType")
            val tableIdIndex = getColumnIndexOrThrow(statement, "tableId")
            val kitchenTicketIdIndex = getColumnIndexOrThrow(statement, "kitchenTicketId")
            val terminalTypeIndex = getColumnIndexOrThrow(statement, "terminalType")
            val statusIndex = getColumnIndexOrThrow(statement, "status")
            val cashReceivedAmountIndex = getColumnIndexOrThrow(statement, "cashReceivedAmount")
            val changeReturnedAmountIndex = getColumnIndexOrThrow(statement, "changeReturnedAmount")
            val billedByStaffNameIndex = getColumnIndexOrThrow(statement, "billedByStaffName")
            val result = ArrayList<SaleEntity>()
            // The loop and mapping are the same as in the other sale readers, so a pending sale
            // comes back as a full SaleEntity with every nullable column kept as null.
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val clientSaleId = statement.getText(clientSaleIdIndex)
                val shopId = statement.getText(shopIdIndex)
                val receiptNumber = statement.getText(receiptNumberIndex)
                val subtotal = statement.getDouble(subtotalIndex)
                val subtotalPaise: Long? = if (statement.isNull(subtotalPaiseIndex)) null else statement.getLong(subtotalPaiseIndex)
                val taxAmount = statement.getDouble(taxAmountIndex)
                val taxAmountPaise: Long? = if (statement.isNull(taxAmountPaiseIndex)) null else statement.getLong(taxAmountPaiseIndex)
                val discountAmount = statement.getDouble(discountAmountIndex)
                val discountAmountPaise: Long? = if (statement.isNull(discountAmountPaiseIndex)) null else statement.getLong(discountAmountPaiseIndex)
                val deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex)
                val deliveryChargeAmountPaise: Long? = if (statement.isNull(deliveryChargeAmountPaiseIndex)) null else statement.getLong(deliveryChargeAmountPaiseIndex)
                val packingChargeAmount = statement.getDouble(packingChargeAmountIndex)
                val packingChargeAmountPaise: Long? = if (statement.isNull(packingChargeAmountPaiseIndex)) null else statement.getLong(packingChargeAmountPaiseIndex)
                val totalAmount = statement.getDouble(totalAmountIndex)
                val totalAmountPaise: Long? = if (statement.isNull(totalAmountPaiseIndex)) null else statement.getLong(totalAmountPaiseIndex)
                val paymentMode = statement.getText(paymentModeIndex)
                val customerId: String? = if (statement.isNull(customerIdIndex)) null else statement.getText(customerIdIndex)
                val paymentStatus = statement.getText(paymentStatusIndex)
                val cashierId = statement.getText(cashierIdIndex)
                val createdAt = statement.getLong(createdAtIndex)
                val syncStatus = statement.getText(syncStatusIndex)
                val note: String? = if (statement.isNull(noteIndex)) null else statement.getText(noteIndex)
                val orderType = statement.getText(orderTypeIndex)
                val tableId: String? = if (statement.isNull(tableIdIndex)) null else statement.getText(tableIdIndex)
                val kitchenTicketId: String? = if (statement.isNull(kitchenTicketIdIndex)) null else statement.getText(kitchenTicketIdIndex)
                val terminalType = statement.getText(terminalTypeIndex)
                val status = statement.getText(statusIndex)
                val cashReceivedAmount: Double? = if (statement.isNull(cashReceivedAmountIndex)) null else statement.getDouble(cashReceivedAmountIndex)
                val changeReturnedAmount: Double? = if (statement.isNull(changeReturnedAmountIndex)) null else statement.getDouble(changeReturnedAmountIndex)
                val billedByStaffName: String? = if (statement.isNull(billedByStaffNameIndex)) null else statement.getText(billedByStaffNameIndex)
                result.add(
                    SaleEntity(
                        id, clientSaleId, shopId, receiptNumber, subtotal, subtotalPaise, taxAmount, taxAmountPaise,
                        discountAmount, discountAmountPaise, deliveryChargeAmount, deliveryChargeAmountPaise,
                        packingChargeAmount, packingChargeAmountPaise, totalAmount, totalAmountPaise, paymentMode,
                        customerId, paymentStatus, cashierId, createdAt, syncStatus, note, orderType, tableId,
                        kitchenTicketId, terminalType, status, cashReceivedAmount, changeReturnedAmount,
                        billedByStaffName
                    )
                )
            }
            // No pending sales gives an empty list.
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Returns the newest createdAt of any sale of the shop, or 0 when it has none. COALESCE turns
     * the NULL from MAX over no rows into 0 inside SQL, so the Kotlin 0L after a failed step is
     * only a second guard.
     */
    private fun latestSaleTime(connection: SQLiteConnection): Long {
        val statement = connection.prepare("SELECT COALESCE(MAX(createdAt), 0) FROM sales WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            // getLong reads the single aggregate column at position 0.
            return if (statement.step()) statement.getLong(0) else 0L
        } finally {
            statement.close()
        }
    }

    /**
     * Counts only sales with status COMPLETED and a payment status outside REFUNDED and CANCELLED.
     * A NULL paymentStatus is excluded too, because NOT IN yields NULL for it and WHERE treats
     * that as false. For example, completed sales created at 100 and 200, where the one at 200 is
     * REFUNDED, give 100; if only the refunded one existed, the result would be 0.
     */
    private fun latestCompletedSaleTime(connection: SQLiteConnection): Long {
        val statement = connection.prepare("SELECT COALESCE(MAX(createdAt), 0) FROM sales WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED'")
        try {
            statement.bindText(1, argument)
            return if (statement.step()) statement.getLong(0) else 0L
        } finally {
            statement.close()
        }
    }

    /**
     * Returns line items, not sales, from the newest qualifying sales of the shop: at most four
     * item rows, because the LIMIT parameter is bound to 4. A single sale with five items can fill
     * the whole result, and items of sales sharing one createdAt come back in no defined order.
     */
    private fun loadRecentSaleItems(connection: SQLiteConnection): List<RecentSaleItemRecord> {
        // The join matches on both the sale id and the shop id, so an item is paired only with a
        // sale of the same shop. The WHERE filters match latestCompletedSaleTime.
        val statement = connection.prepare("\n        SELECT sale_items.id AS id,\n               sale_items.productId AS productId,\n               sale_items.productName AS productName,\n               sale_items.quantity AS quantity,\n               sale_items.measurementUnit AS measurementUnit,\n               sale_items.lineTotal AS lineTotal,\n               sales.createdAt AS createdAt\n        FROM sale_items\n        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId\n        WHERE sales.shopId = ? AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND sales.status = 'COMPLETED'\n        ORDER BY sales.createdAt DESC\n        LIMIT ?\n        ")
        try {
            statement.bindText(1, argument)
            // bindLong fills the LIMIT placeholder, which is parameter 2. The value is fixed here
            // and does not come from argument.
            statement.bindLong(2, 4L)
            val result = ArrayList<RecentSaleItemRecord>()
            // Columns are read by position 0 to 6, in the order of the SELECT list. Reordering the
            // aliases in the SQL without changing these indexes would shift every field.
            while (statement.step()) {
                val id = statement.getText(0)
                val productId = statement.getText(1)
                val productName = statement.getText(2)
                val quantity = statement.getDouble(3)
                val measurementUnit = statement.getText(4)
                val lineTotal = statement.getDouble(5)
                val createdAt = statement.getLong(6)
                // createdAt comes from the joined sale, not from the item row.
                result.add(RecentSaleItemRecord(id, productId, productName, quantity, measurementUnit, lineTotal, createdAt))
            }
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Reads every item row of the shop across all its sales, sorted by saleId so that the items of
     * one sale sit next to each other. The order of items within one sale is not fixed by the
     * query.
     */
    private fun loadSaleItems(connection: SQLiteConnection): List<SaleItemEntity> {
        val statement = connection.prepare("SELECT * FROM sale_items WHERE shopId = ? ORDER BY saleId ASC")
        try {
            statement.bindText(1, argument)
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val saleIdIndex = getColumnIndexOrThrow(statement, "saleId")
            val productIdIndex = getColumnIndexOrThrow(statement, "productId")
            val productNameIndex = getColumnIndexOrThrow(statement, "productName")
            val quantityIndex = getColumnIndexOrThrow(statement, "quantity")
            val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurementUnit")
            val unitPriceIndex = getColumnIndexOrThrow(statement, "unitPrice")
            val unitPricePaiseIndex = getColumnIndexOrThrow(statement, "unitPricePaise")
            val lineTotalIndex = getColumnIndexOrThrow(statement, "lineTotal")
            val lineTotalPaiseIndex = getColumnIndexOrThrow(statement, "lineTotalPaise")
            val variantIdIndex = getColumnIndexOrThrow(statement, "variantId")
            val variantNameIndex = getColumnIndexOrThrow(statement, "variantName")
            val modifiersJsonIndex = getColumnIndexOrThrow(statement, "modifiersJson")
            val unitCostIndex = getColumnIndexOrThrow(statement, "unitCost")
            val unitCostPaiseIndex = getColumnIndexOrThrow(statement, "unitCostPaise")
            val itemStatusIndex = getColumnIndexOrThrow(statement, "itemStatus")
            val result = ArrayList<SaleItemEntity>()
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val shopId = statement.getText(shopIdIndex)
                val saleId = statement.getText(saleIdIndex)
                val productId = statement.getText(productIdIndex)
                val productName = statement.getText(productNameIndex)
                val quantity = statement.getDouble(quantityIndex)
                val measurementUnit = statement.getText(measurementUnitIndex)
                val unitPrice = statement.getDouble(unitPriceIndex)
                // unitPricePaise, lineTotalPaise and unitCostPaise stay null when their column is
                // NULL, while their Double counterparts are read directly.
                val unitPricePaise: Long? = if (statement.isNull(unitPricePaiseIndex)) null else statement.getLong(unitPricePaiseIndex)
                val lineTotal = statement.getDouble(lineTotalIndex)
                val lineTotalPaise: Long? = if (statement.isNull(lineTotalPaiseIndex)) null else statement.getLong(lineTotalPaiseIndex)
                // variantId, variantName and modifiersJson are nullable, so items without a
                // variant or modifiers keep null.
                val variantId: String? = if (statement.isNull(variantIdIndex)) null else statement.getText(variantIdIndex)
                val variantName: String? = if (statement.isNull(variantNameIndex)) null else statement.getText(variantNameIndex)
                // modifiersJson is passed on as raw text; nothing here parses it.
                val modifiersJson: String? = if (statement.isNull(modifiersJsonIndex)) null else statement.getText(modifiersJsonIndex)
                val unitCost = statement.getDouble(unitCostIndex)
                val unitCostPaise: Long? = if (statement.isNull(unitCostPaiseIndex)) null else statement.getLong(unitCostPaiseIndex)
                val itemStatus = statement.getText(itemStatusIndex)
                // The positional order must match the SaleItemEntity constructor, with shopId
                // second and saleId third.
                result.add(
                    SaleItemEntity(
                        id, shopId, saleId, productId, productName, quantity, measurementUnit, unitPrice,
                        unitPricePaise, lineTotal, lineTotalPaise, variantId, variantName, modifiersJson, unitCost,
                        unitCostPaise, itemStatus
                    )
                )
            }
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Clears every item row of the shop in one DELETE. step executes it, and no row count is
     * returned.
     */
    private fun deleteSaleItems(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM sale_items WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Clears every payment row of the shop. Like the other deletes, it returns Unit whether or not
     * any rows existed.
     */
    private fun deleteSalePayments(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM sale_payments WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Reads the shop's payments sorted by createdAt ascending, oldest first, which is the opposite
     * of the sale lists. Payments of different sales are interleaved by time, so grouping by
     * saleId is left to the caller.
     */
    private fun loadSalePayments(connection: SQLiteConnection): List<SalePaymentEntity> {
        val statement = connection.prepare("SELECT * FROM sale_payments WHERE shopId = ? ORDER BY createdAt ASC")
        try {
            statement.bindText(1, argument)
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val saleIdIndex = getColumnIndexOrThrow(statement, "saleId")
            val methodIndex = getColumnIndexOrThrow(statement, "method")
            val amountIndex = getColumnIndexOrThrow(statement, "amount")
            val amountPaiseIndex = getColumnIndexOrThrow(statement, "amountPaise")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
            val result = ArrayList<SalePaymentEntity>()
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val shopId = statement.getText(shopIdIndex)
                val saleId = statement.getText(saleIdIndex)
                val method = statement.getText(methodIndex)
                val amount = statement.getDouble(amountIndex)
                // amountPaise stays null when the column is NULL, so a payment with only a Double
                // amount does not gain a zero paise value.
                val amountPaise: Long? = if (statement.isNull(amountPaiseIndex)) null else statement.getLong(amountPaiseIndex)
                val createdAt = statement.getLong(createdAtIndex)
                val syncStatus = statement.getText(syncStatusIndex)
                // The constructor takes the eight values in column order, with syncStatus last.
                result.add(SalePaymentEntity(id, shopId, saleId, method, amount, amountPaise, createdAt, syncStatus))
            }
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Loads the one settings row whose id is the literal "main" for the shop, or returns null when
     * there is none. LIMIT 1 stops after the first match, so any further matching rows are
     * ignored.
     */
    private fun loadSettingsOrNull(connection: SQLiteConnection): SettingsEntity? {
        val statement = connection.prepare("SELECT * FROM settings WHERE shopId = ? AND id = ? LIMIT 1")
        try {
            statement.bindText(1, argument)
            // The second parameter is a constant, so only the row keyed "main" is ever read,
            // whatever other ids the table holds for the shop.
            statement.bindText(2, "main")
            // The seventy-odd index lookups must all succeed before any row is read. A single
            // renamed or missing settings column makes this method throw even for a shop with no
            // settings row.
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val shopNameIndex = getColumnIndexOrThrow(statement, "shopName")
            val ownerNameIndex = getColumnIndexOrThrow(statement, "ownerName")
            val contactPhoneIndex = getColumnIndexOrThrow(statement, "contactPhone")
            val contactEmailIndex = getColumnIndexOrThrow(statement, "contactEmail")
            val cityIndex = getColumnIndexOrThrow(statement, "city")
            val countryIndex = getColumnIndexOrThrow(statement, "country")
            val streetAddressIndex = getColumnIndexOrThrow(statement, "streetAddress")
            val stateIndex = getColumnIndexOrThrow(statement, "state")
            val postalCodeIndex = getColumnIndexOrThrow(statement, "postalCode")
            val taglineIndex = getColumnIndexOrThrow(statement, "tagline")
            val printPhoneEnabledIndex = getColumnIndexOrThrow(statement, "printPhoneEnabled")
            val printEmailEnabledIndex = getColumnIndexOrThrow(statement, "printEmailEnabled")
            val printAddressEnabledIndex = getColumnIndexOrThrow(statement, "printAddressEnabled")
            val printTaxIdEnabledIndex = getColumnIndexOrThrow(statement, "printTaxIdEnabled")
            val printTaglineEnabledIndex = getColumnIndexOrThrow(statement, "printTaglineEnabled")
            val businessLicenseNumberIndex = getColumnIndexOrThrow(statement, "businessLicenseNumber")
            val printBusinessLicenseEnabledIndex = getColumnIndexOrThrow(statement, "printBusinessLicenseEnabled")
            val printPaymentModeEnabledIndex = getColumnIndexOrThrow(statement, "printPaymentModeEnabled")
            val printTotalItemsEnabledIndex = getColumnIndexOrThrow(statement, "printTotalItemsEnabled")
            val printCustomerNameEnabledIndex = getColumnIndexOrThrow(statement, "printCustomerNameEnabled")
            val taxIdIndex = getColumnIndexOrThrow(statement, "taxId")
            val taxTypeIndex = getColumnIndexOrThrow(statement, "taxType")
            val appLanguageCodeIndex = getColumnIndexOrThrow(statement, "appLanguageCode")
            val currencyCodeIndex = getColumnIndexOrThrow(statement, "currencyCode")
            val taxEnabledIndex = getColumnIndexOrThrow(statement, "taxEnabled")
            val taxRatePercentIndex = getColumnIndexOrThrow(statement, "taxRatePercent")
            val globalDiscountEnabledIndex = getColumnIndexOrThrow(statement, "globalDiscountEnabled")
            val globalDiscountPercentIndex = getColumnIndexOrThrow(statement, "globalDiscountPercent")
            val receiptFooterIndex = getColumnIndexOrThrow(statement, "receiptFooter")
            val logoImagePathIndex = getColumnIndexOrThrow(statement, "logoImagePath")
            val printLogoEnabledIndex = getColumnIndexOrThrow(statement, "printLogoEnabled")
            val printShopNameWithLogoIndex = getColumnIndexOrThrow(statement, "printShopNameWithLogo")
            val merchantPaymentDisplayNameIndex = getColumnIndexOrThrow(statement, "merchantPaymentDisplayName")
            val merchantPaymentQrContentIndex = getColumnIndexOrThrow(statement, "merchantPaymentQrContent")
            val printerConnectionTypeIndex = getColumnIndexOrThrow(statement, "printerConnectionType")
            val printerPaperWidthMmIndex = getColumnIndexOrThrow(statement, "printerPaperWidthMm")
            val printerDisplayNameIndex = getColumnIndexOrThrow(statement, "printerDisplayName")
            val bluetoothPrinterAddressIndex = getColumnIndexOrThrow(statement, "bluetoothPrinterAddress")
            val usbVendorIdIndex = getColumnIndexOrThrow(statement, "usbVendorId")
            val usbProductIdIndex = getColumnIndexOrThrow(statement, "usbProductId")
            val paymentSuccessAudioModeIndex = getColumnIndexOrThrow(statement, "paymentSuccessAudioMode")
            val printerActiveShiftEnabledIndex = getColumnIndexOrThrow(statement, "printerActiveShiftEnabled")
            val autoBackupEnabledIndex = getColumnIndexOrThrow(statement, "autoBackupEnabled")
            val telemetryConsentGivenIndex = getColumnIndexOrThrow(statement, "telemetryConsentGiven")
            val invoiceTemplateIndex = getColumnIndexOrThrow(statement, "invoiceTemplate")
            val printPaymentQrEnabledIndex = getColumnIndexOrThrow(statement, "printPaymentQrEnabled")
            val taxInclusiveIndex = getColumnIndexOrThrow(statement, "taxInclusive")
            val staffModeEnabledIndex = getColumnIndexOrThrow(statement, "staffModeEnabled")
            val staffPinIndex = getColumnIndexOrThrow(statement, "staffPin")
            val hasCompletedSetupIndex = getColumnIndexOrThrow(statement, "hasCompletedSetup")
            val businessTypeIndex = getColumnIndexOrThrow(statement, "businessType")
            val orderModeIndex = getColumnIndexOrThrow(statement, "orderMode")
            val kioskQrPaymentEnabledIndex = getColumnIndexOrThrow(statement, "kioskQrPaymentEnabled")
            val qrMenuOrderingEnabledIndex = getColumnIndexOrThrow(statement, "qrMenuOrderingEnabled")
            val deliveryChargesEnabledIndex = getColumnIndexOrThrow(statement, "deliveryChargesEnabled")
            val deliveryChargeAmountIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val packingChargesEnabledIndex = getColumnIndexOrThrow(statement, "packingChargesEnabled")
            val packingChargeAmountIndex = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val cashPaymentEnabledIndex = getColumnIndexOrThrow(statement, "cashPaymentEnabled")
            val upiPaymentEnabledIndex = getColumnIndexOrThrow(statement, "upiPaymentEnabled")
            val payLaterEnabledIndex = getColumnIndexOrThrow(statement, "payLaterEnabled")
            val autoPrintReceiptEnabledIndex = getColumnIndexOrThrow(statement, "autoPrintReceiptEnabled")
            val useSeparateKitchenPrinterIndex = getColumnIndexOrThrow(statement, "useSeparateKitchenPrinter")
            val kitchenPrinterConnectionTypeIndex = getColumnIndexOrThrow(statement, "kitchenPrinterConnectionType")
            val kitchenPrinterDisplayNameIndex = getColumnIndexOrThrow(statement, "kitchenPrinterDisplayName")
            val kitchenBluetoothPrinterAddressIndex = getColumnIndexOrThrow(statement, "kitchenBluetoothPrinterAddress")
            val kitchenUsbVendorIdIndex = getColumnIndexOrThrow(statement, "kitchenUsbVendorId")
            val kitchenUsbProductIdIndex = getColumnIndexOrThrow(statement, "kitchenUsbProductId")
            val kitchenNetworkIpIndex = getColumnIndexOrThrow(statement, "kitchenNetworkIp")
            val kitchenNetworkPortIndex = getColumnIndexOrThrow(statement, "kitchenNetworkPort")
            val kitchenPaperWidthMmIndex = getColumnIndexOrThrow(statement, "kitchenPaperWidthMm")
            val staffMembersJsonIndex = getColumnIndexOrThrow(statement, "staffMembersJson")
            val printBilledByEnabledIndex = getColumnIndexOrThrow(statement, "printBilledByEnabled")
            val defaultStaffNameIndex = getColumnIndexOrThrow(statement, "defaultStaffName")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
            val lastSyncAtIndex = getColumnIndexOrThrow(statement, "lastSyncAt")
            // When no row matches, the method returns null here, and the finally block still
            // closes the statement.
            if (!statement.step()) {
                return null
            }
            val shopId = statement.getText(shopIdIndex)
            val id = statement.getText(idIndex)
            val shopName = statement.getText(shopNameIndex)
            val ownerName = statement.getText(ownerNameIndex)
            val contactPhone = statement.getText(contactPhoneIndex)
            val contactEmail = statement.getText(contactEmailIndex)
            val city = statement.getText(cityIndex)
            val country = statement.getText(countryIndex)
            val streetAddress = statement.getText(streetAddressIndex)
            val state = statement.getText(stateIndex)
            val postalCode = statement.getText(postalCodeIndex)
            val tagline = statement.getText(taglineIndex)
            // Flags are stored as integers. Any nonzero value reads as true and 0 reads as false,
            // so 1 and 2 both become true.
            val printPhoneEnabled = statement.getLong(printPhoneEnabledIndex).toInt() != 0
            val printEmailEnabled = statement.getLong(printEmailEnabledIndex).toInt() != 0
            val printAddressEnabled = statement.getLong(printAddressEnabledIndex).toInt() != 0
            val printTaxIdEnabled = statement.getLong(printTaxIdEnabledIndex).toInt() != 0
            val printTaglineEnabled = statement.getLong(printTaglineEnabledIndex).toInt() != 0
            val businessLicenseNumber = statement.getText(businessLicenseNumberIndex)
            val printBusinessLicenseEnabled = statement.getLong(printBusinessLicenseEnabledIndex).toInt() != 0
            val printPaymentModeEnabled = statement.getLong(printPaymentModeEnabledIndex).toInt() != 0
            val printTotalItemsEnabled = statement.getLong(printTotalItemsEnabledIndex).toInt() != 0
            val printCustomerNameEnabled = statement.getLong(printCustomerNameEnabledIndex).toInt() != 0
            val taxId = statement.getText(taxIdIndex)
            val taxType = statement.getText(taxTypeIndex)
            val appLanguageCode = statement.getText(appLanguageCodeIndex)
            val currencyCode = statement.getText(currencyCodeIndex)
            val taxEnabled = statement.getLong(taxEnabledIndex).toInt() != 0
            // Percentages are read as Double exactly as stored; nothing here clamps them to a
            // range.
            val taxRatePercent = statement.getDouble(taxRatePercentIndex)
            val globalDiscountEnabled = statement.getLong(globalDiscountEnabledIndex).toInt() != 0
            val globalDiscountPercent = statement.getDouble(globalDiscountPercentIndex)
            val receiptFooter = statement.getText(receiptFooterIndex)
            val logoImagePath = statement.getText(logoImagePathIndex)
            val printLogoEnabled = statement.getLong(printLogoEnabledIndex).toInt() != 0
            val printShopNameWithLogo = statement.getLong(printShopNameWithLogoIndex).toInt() != 0
            val merchantPaymentDisplayName = statement.getText(merchantPaymentDisplayNameIndex)
            val merchantPaymentQrContent = statement.getText(merchantPaymentQrContentIndex)
            val printerConnectionType = statement.getText(printerConnectionTypeIndex)
            // Paper width and the other whole-number settings are read as Long and narrowed to Int
            // with toInt.
            val printerPaperWidthMm = statement.getLong(printerPaperWidthMmIndex).toInt()
            val printerDisplayName = statement.getText(printerDisplayNameIndex)
            // The printer address and USB ids stay null when unset. A plain getLong on NULL would
            // give 0, which could not be told apart from a real id.
            val bluetoothPrinterAddress: String? = if (statement.isNull(bluetoothPrinterAddressIndex)) null else statement.getText(bluetoothPrinterAddressIndex)
            val usbVendorId: Int? = if (statement.isNull(usbVendorIdIndex)) null else statement.getLong(usbVendorIdIndex).toInt()
            val usbProductId: Int? = if (statement.isNull(usbProductIdIndex)) null else statement.getLong(usbProductIdIndex).toInt()
            val paymentSuccessAudioMode = statement.getText(paymentSuccessAudioModeIndex)
            val printerActiveShiftEnabled = statement.getLong(printerActiveShiftEnabledIndex).toInt() != 0
            val autoBackupEnabled = statement.getLong(autoBackupEnabledIndex).toInt() != 0
            val telemetryConsentGiven = statement.getLong(telemetryConsentGivenIndex).toInt() != 0
            val invoiceTemplate = statement.getText(invoiceTemplateIndex)
            val printPaymentQrEnabled = statement.getLong(printPaymentQrEnabledIndex).toInt() != 0
            val taxInclusive = statement.getLong(taxInclusiveIndex).toInt() != 0
            val staffModeEnabled = statement.getLong(staffModeEnabledIndex).toInt() != 0
            // staffPin is nullable, so a shop without a PIN gets null here.
            val staffPin: String? = if (statement.isNull(staffPinIndex)) null else statement.getText(staffPinIndex)
            val hasCompletedSetup = statement.getLong(hasCompletedSetupIndex).toInt() != 0
            val businessType = statement.getText(businessTypeIndex)
            val orderMode = statement.getText(orderModeIndex)
            val kioskQrPaymentEnabled = statement.getLong(kioskQrPaymentEnabledIndex).toInt() != 0
            val qrMenuOrderingEnabled = statement.getLong(qrMenuOrderingEnabledIndex).toInt() != 0
            val deliveryChargesEnabled = statement.getLong(deliveryChargesEnabledIndex).toInt() != 0
            val deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex)
            val packingChargesEnabled = statement.getLong(packingChargesEnabledIndex).toInt() != 0
            val packingChargeAmount = statement.getDouble(packingChargeAmountIndex)
            val cashPaymentEnabled = statement.getLong(cashPaymentEnabledIndex).toInt() != 0
            val upiPaymentEnabled = statement.getLong(upiPaymentEnabledIndex).toInt() != 0
            val payLaterEnabled = statement.getLong(payLaterEnabledIndex).toInt() != 0
            val autoPrintReceiptEnabled = statement.getLong(autoPrintReceiptEnabledIndex).toInt() != 0
            val useSeparateKitchenPrinter = statement.getLong(useSeparateKitchenPrinterIndex).toInt() != 0
            val kitchenPrinterConnectionType = statement.getText(kitchenPrinterConnectionTypeIndex)
            val kitchenPrinterDisplayName = statement.getText(kitchenPrinterDisplayNameIndex)
            val kitchenBluetoothPrinterAddress: String? = if (statement.isNull(kitchenBluetoothPrinterAddressIndex)) null else statement.getText(kitchenBluetoothPrinterAddressIndex)
            val kitchenUsbVendorId: Int? = if (statement.isNull(kitchenUsbVendorIdIndex)) null else statement.getLong(kitchenUsbVendorIdIndex).toInt()
            val kitchenUsbProductId: Int? = if (statement.isNull(kitchenUsbProductIdIndex)) null else statement.getLong(kitchenUsbProductIdIndex).toInt()
            val kitchenNetworkIp: String? = if (statement.isNull(kitchenNetworkIpIndex)) null else statement.getText(kitchenNetworkIpIndex)
            // kitchenNetworkPort and kitchenPaperWidthMm are read without a NULL guard, unlike the
            // kitchen IP and USB ids just above them.
            val kitchenNetworkPort = statement.getLong(kitchenNetworkPortIndex).toInt()
            val kitchenPaperWidthMm = statement.getLong(kitchenPaperWidthMmIndex).toInt()
            val staffMembersJson = statement.getText(staffMembersJsonIndex)
            val printBilledByEnabled = statement.getLong(printBilledByEnabledIndex).toInt() != 0
            val defaultStaffName = statement.getText(defaultStaffNameIndex)
            val updatedAt = statement.getLong(updatedAtIndex)
            // lastSyncAt keeps null when the shop has never recorded a sync time, while updatedAt
            // is always read as a number.
            val lastSyncAt: Long? = if (statement.isNull(lastSyncAtIndex)) null else statement.getLong(lastSyncAtIndex)
            // The constructor takes more than seventy arguments by position. A new settings column
            // needs an index lookup, a read and a slot here, in SettingsEntity constructor order.
            return SettingsEntity(
                shopId, id, shopName, ownerName, contactPhone, contactEmail, city, country, streetAddress, state,
                postalCode, tagline, printPhoneEnabled, printEmailEnabled, printAddressEnabled, printTaxIdEnabled,
                printTaglineEnabled, businessLicenseNumber, printBusinessLicenseEnabled, printPaymentModeEnabled,
                printTotalItemsEnabled, printCustomerNameEnabled, taxId, taxType, appLanguageCode, currencyCode,
                taxEnabled, taxRatePercent, globalDiscountEnabled, globalDiscountPercent, receiptFooter,
                logoImagePath, printLogoEnabled, printShopNameWithLogo, merchantPaymentDisplayName,
                merchantPaymentQrContent, printerConnectionType, printerPaperWidthMm, printerDisplayName,
                bluetoothPrinterAddress, usbVendorId, usbProductId, paymentSuccessAudioMode,
                printerActiveShiftEnabled, autoBackupEnabled, telemetryConsentGiven, invoiceTemplate,
                printPaymentQrEnabled, taxInclusive, staffModeEnabled, staffPin, hasCompletedSetup, businessType,
                orderMode, kioskQrPaymentEnabled, qrMenuOrderingEnabled, deliveryChargesEnabled,
                deliveryChargeAmount, packingChargesEnabled, packingChargeAmount, cashPaymentEnabled,
                upiPaymentEnabled, payLaterEnabled, autoPrintReceiptEnabled, useSeparateKitchenPrinter,
                kitchenPrinterConnectionType, kitchenPrinterDisplayName, kitchenBluetoothPrinterAddress,
                kitchenUsbVendorId, kitchenUsbProductId, kitchenNetworkIp, kitchenNetworkPort, kitchenPaperWidthMm,
                staffMembersJson, printBilledByEnabled, defaultStaffName, updatedAt, lastSyncAt
            )
        } finally {
            statement.close()
        }
    }

    private fun deleteSettings(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM settings WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Reads the shop's "main" settings row with the same SQL, bindings and column mapping as
     * selector 13, returning null when it is absent.
     */
    private fun findSettingsOrNull(connection: SQLiteConnection): SettingsEntity? {
        val statement = connection.prepare("SELECT * FROM settings WHERE shopId = ? AND id = ? LIMIT 1")
        try {
            statement.bindText(1, argument)
            // The id is bound as a second text parameter, not written into the SQL string.
            statement.bindText(2, "main")
            // Column lookups run before step, so a schema mismatch throws here even when the shop
            // has no settings yet.
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val shopNameIndex = getColumnIndexOrThrow(statement, "shopName")
            val ownerNameIndex = getColumnIndexOrThrow(statement, "ownerName")
            val contactPhoneIndex = getColumnIndexOrThrow(statement, "contactPhone")
            val contactEmailIndex = getColumnIndexOrThrow(statement, "contactEmail")
            val cityIndex = getColumnIndexOrThrow(statement, "city")
            val countryIndex = getColumnIndexOrThrow(statement, "country")
            val streetAddressIndex = getColumnIndexOrThrow(statement, "streetAddress")
            val stateIndex = getColumnIndexOrThrow(statement, "state")
            val postalCodeIndex = getColumnIndexOrThrow(statement, "postalCode")
            val taglineIndex = getColumnIndexOrThrow(statement, "tagline")
            val printPhoneEnabledIndex = getColumnIndexOrThrow(statement, "printPhoneEnabled")
            val printEmailEnabledIndex = getColumnIndexOrThrow(statement, "printEmailEnabled")
            val printAddressEnabledIndex = getColumnIndexOrThrow(statement, "printAddressEnabled")
            val printTaxIdEnabledIndex = getColumnIndexOrThrow(statement, "printTaxIdEnabled")
            val printTaglineEnabledIndex = getColumnIndexOrThrow(statement, "printTaglineEnabled")
            val businessLicenseNumberIndex = getColumnIndexOrThrow(statement, "businessLicenseNumber")
            val printBusinessLicenseEnabledIndex = getColumnIndexOrThrow(statement, "printBusinessLicenseEnabled")
            val printPaymentModeEnabledIndex = getColumnIndexOrThrow(statement, "printPaymentModeEnabled")
            val printTotalItemsEnabledIndex = getColumnIndexOrThrow(statement, "printTotalItemsEnabled")
            val printCustomerNameEnabledIndex = getColumnIndexOrThrow(statement, "printCustomerNameEnabled")
            val taxIdIndex = getColumnIndexOrThrow(statement, "taxId")
            val taxTypeIndex = getColumnIndexOrThrow(statement, "taxType")
            val appLanguageCodeIndex = getColumnIndexOrThrow(statement, "appLanguageCode")
            val currencyCodeIndex = getColumnIndexOrThrow(statement, "currencyCode")
            val taxEnabledIndex = getColumnIndexOrThrow(statement, "taxEnabled")
            val taxRatePercentIndex = getColumnIndexOrThrow(statement, "taxRatePercent")
            val globalDiscountEnabledIndex = getColumnIndexOrThrow(statement, "globalDiscountEnabled")
            val globalDiscountPercentIndex = getColumnIndexOrThrow(statement, "globalDiscountPercent")
            val receiptFooterIndex = getColumnIndexOrThrow(statement, "receiptFooter")
            val logoImagePathIndex = getColumnIndexOrThrow(statement, "logoImagePath")
            val printLogoEnabledIndex = getColumnIndexOrThrow(statement, "printLogoEnabled")
            val printShopNameWithLogoIndex = getColumnIndexOrThrow(statement, "printShopNameWithLogo")
            val merchantPaymentDisplayNameIndex = getColumnIndexOrThrow(statement, "merchantPaymentDisplayName")
            val merchantPaymentQrContentIndex = getColumnIndexOrThrow(statement, "merchantPaymentQrContent")
            val printerConnectionTypeIndex = getColumnIndexOrThrow(statement, "printerConnectionType")
            val printerPaperWidthMmIndex = getColumnIndexOrThrow(statement, "printerPaperWidthMm")
            val printerDisplayNameIndex = getColumnIndexOrThrow(statement, "printerDisplayName")
            val bluetoothPrinterAddressIndex = getColumnIndexOrThrow(statement, "bluetoothPrinterAddress")
            val usbVendorIdIndex = getColumnIndexOrThrow(statement, "usbVendorId")
            val usbProductIdIndex = getColumnIndexOrThrow(statement, "usbProductId")
            val paymentSuccessAudioModeIndex = getColumnIndexOrThrow(statement, "paymentSuccessAudioMode")
            val printerActiveShiftEnabledIndex = getColumnIndexOrThrow(statement, "printerActiveShiftEnabled")
            val autoBackupEnabledIndex = getColumnIndexOrThrow(statement, "autoBackupEnabled")
            val telemetryConsentGivenIndex = getColumnIndexOrThrow(statement, "telemetryConsentGiven")
            val invoiceTemplateIndex = getColumnIndexOrThrow(statement, "invoiceTemplate")
            val printPaymentQrEnabledIndex = getColumnIndexOrThrow(statement, "printPaymentQrEnabled")
            val taxInclusiveIndex = getColumnIndexOrThrow(statement, "taxInclusive")
            val staffModeEnabledIndex = getColumnIndexOrThrow(statement, "staffModeEnabled")
            val staffPinIndex = getColumnIndexOrThrow(statement, "staffPin")
            val hasCompletedSetupIndex = getColumnIndexOrThrow(statement, "hasCompletedSetup")
            val businessTypeIndex = getColumnIndexOrThrow(statement, "businessType")
            val orderModeIndex = getColumnIndexOrThrow(statement, "orderMode")
            val kioskQrPaymentEnabledIndex = getColumnIndexOrThrow(statement, "kioskQrPaymentEnabled")
            val qrMenuOrderingEnabledIndex = getColumnIndexOrThrow(statement, "qrMenuOrderingEnabled")
            val deliveryChargesEnabledIndex = getColumnIndexOrThrow(statement, "deliveryChargesEnabled")
            val deliveryChargeAmountIndex = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val packingChargesEnabledIndex = getColumnIndexOrThrow(statement, "packingChargesEnabled")
            val packingChargeAmountIndex = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val cashPaymentEnabledIndex = getColumnIndexOrThrow(statement, "cashPaymentEnabled")
            val upiPaymentEnabledIndex = getColumnIndexOrThrow(statement, "upiPaymentEnabled")
            val payLaterEnabledIndex = getColumnIndexOrThrow(statement, "payLaterEnabled")
            val autoPrintReceiptEnabledIndex = getColumnIndexOrThrow(statement, "autoPrintReceiptEnabled")
            val useSeparateKitchenPrinterIndex = getColumnIndexOrThrow(statement, "useSeparateKitchenPrinter")
            val kitchenPrinterConnectionTypeIndex = getColumnIndexOrThrow(statement, "kitchenPrinterConnectionType")
            val kitchenPrinterDisplayNameIndex = getColumnIndexOrThrow(statement, "kitchenPrinterDisplayName")
            val kitchenBluetoothPrinterAddressIndex = getColumnIndexOrThrow(statement, "kitchenBluetoothPrinterAddress")
            val kitchenUsbVendorIdIndex = getColumnIndexOrThrow(statement, "kitchenUsbVendorId")
            val kitchenUsbProductIdIndex = getColumnIndexOrThrow(statement, "kitchenUsbProductId")
            val kitchenNetworkIpIndex = getColumnIndexOrThrow(statement, "kitchenNetworkIp")
            val kitchenNetworkPortIndex = getColumnIndexOrThrow(statement, "kitchenNetworkPort")
            val kitchenPaperWidthMmIndex = getColumnIndexOrThrow(statement, "kitchenPaperWidthMm")
            val staffMembersJsonIndex = getColumnIndexOrThrow(statement, "staffMembersJson")
            val printBilledByEnabledIndex = getColumnIndexOrThrow(statement, "printBilledByEnabled")
            val defaultStaffNameIndex = getColumnIndexOrThrow(statement, "defaultStaffName")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
            val lastSyncAtIndex = getColumnIndexOrThrow(statement, "lastSyncAt")
            // No matching row gives null; the finally block still runs.
            if (!statement.step()) {
                return null
            }
            val shopId = statement.getText(shopIdIndex)
            val id = statement.getText(idIndex)
            val shopName = statement.getText(shopNameIndex)
            val ownerName = statement.getText(ownerNameIndex)
            val contactPhone = statement.getText(contactPhoneIndex)
            val contactEmail = statement.getText(contactEmailIndex)
            val city = statement.getText(cityIndex)
            val country = statement.getText(countryIndex)
            val streetAddress = statement.getText(streetAddressIndex)
            val state = statement.getText(stateIndex)
            val postalCode = statement.getText(postalCodeIndex)
            val tagline = statement.getText(taglineIndex)
            // Integer flags become true for any nonzero value.
            val printPhoneEnabled = statement.getLong(printPhoneEnabledIndex).toInt() != 0
            val printEmailEnabled = statement.getLong(printEmailEnabledIndex).toInt() != 0
            val printAddressEnabled = statement.getLong(printAddressEnabledIndex).toInt() != 0
            val printTaxIdEnabled = statement.getLong(printTaxIdEnabledIndex).toInt() != 0
            val printTaglineEnabled = statement.getLong(printTaglineEnabledIndex).toInt() != 0
            val businessLicenseNumber = statement.getText(businessLicenseNumberIndex)
            val printBusinessLicenseEnabled = statement.getLong(printBusinessLicenseEnabledIndex).toInt() != 0
            val printPaymentModeEnabled = statement.getLong(printPaymentModeEnabledIndex).toInt() != 0
            val printTotalItemsEnabled = statement.getLong(printTotalItemsEnabledIndex).toInt() != 0
            val printCustomerNameEnabled = statement.getLong(printCustomerNameEnabledIndex).toInt() != 0
            val taxId = statement.getText(taxIdIndex)
            val taxType = statement.getText(taxTypeIndex)
            val appLanguageCode = statement.getText(appLanguageCodeIndex)
            val currencyCode = statement.getText(currencyCodeIndex)
            val taxEnabled = statement.getLong(taxEnabledIndex).toInt() != 0
            val taxRatePercent = statement.getDouble(taxRatePercentIndex)
            val globalDiscountEnabled = statement.getLong(globalDiscountEnabledIndex).toInt() != 0
            val globalDiscountPercent = statement.getDouble(globalDiscountPercentIndex)
            val receiptFooter = statement.getText(receiptFooterIndex)
            val logoImagePath = statement.getText(logoImagePathIndex)
            val printLogoEnabled = statement.getLong(printLogoEnabledIndex).toInt() != 0
            val printShopNameWithLogo = statement.getLong(printShopNameWithLogoIndex).toInt() != 0
            val merchantPaymentDisplayName = statement.getText(merchantPaymentDisplayNameIndex)
            val merchantPaymentQrContent = statement.getText(merchantPaymentQrContentIndex)
            val printerConnectionType = statement.getText(printerConnectionTypeIndex)
            val printerPaperWidthMm = statement.getLong(printerPaperWidthMmIndex).toInt()
            val printerDisplayName = statement.getText(printerDisplayNameIndex)
            // NULL printer address and USB id columns map to null rather than to an empty string
            // or 0.
            val bluetoothPrinterAddress: String? = if (statement.isNull(bluetoothPrinterAddressIndex)) null else statement.getText(bluetoothPrinterAddressIndex)
            val usbVendorId: Int? = if (statement.isNull(usbVendorIdIndex)) null else statement.getLong(usbVendorIdIndex).toInt()
            val usbProductId: Int? = if (statement.isNull(usbProductIdIndex)) null else statement.getLong(usbProductIdIndex).toInt()
            val paymentSuccessAudioMode = statement.getText(paymentSuccessAudioModeIndex)
            val printerActiveShiftEnabled = statement.getLong(printerActiveShiftEnabledIndex).toInt() != 0
            val autoBackupEnabled = statement.getLong(autoBackupEnabledIndex).toInt() != 0
            val telemetryConsentGiven = statement.getLong(telemetryConsentGivenIndex).toInt() != 0
            val invoiceTemplate = statement.getText(invoiceTemplateIndex)
            val printPaymentQrEnabled = statement.getLong(printPaymentQrEnabledIndex).toInt() != 0
            val taxInclusive = statement.getLong(taxInclusiveIndex).toInt() != 0
            val staffModeEnabled = statement.getLong(staffModeEnabledIndex).toInt() != 0
            // The PIN column keeps null when no PIN has been stored.
            val staffPin: String? = if (statement.isNull(staffPinIndex)) null else statement.getText(staffPinIndex)
            val hasCompletedSetup = statement.getLong(hasCompletedSetupIndex).toInt() != 0
            val businessType = statement.getText(businessTypeIndex)
            val orderMode = statement.getText(orderModeIndex)
            val kioskQrPaymentEnabled = statement.getLong(kioskQrPaymentEnabledIndex).toInt() != 0
            val qrMenuOrderingEnabled = statement.getLong(qrMenuOrderingEnabledIndex).toInt() != 0
            val deliveryChargesEnabled = statement.getLong(deliveryChargesEnabledIndex).toInt() != 0
            val deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex)
            val packingChargesEnabled = statement.getLong(packingChargesEnabledIndex).toInt() != 0
            val packingChargeAmount = statement.getDouble(packingChargeAmountIndex)
            val cashPaymentEnabled = statement.getLong(cashPaymentEnabledIndex).toInt() != 0
            val upiPaymentEnabled = statement.getLong(upiPaymentEnabledIndex).toInt() != 0
            val payLaterEnabled = statement.getLong(payLaterEnabledIndex).toInt() != 0
            val autoPrintReceiptEnabled = statement.getLong(autoPrintReceiptEnabledIndex).toInt() != 0
            val useSeparateKitchenPrinter = statement.getLong(useSeparateKitchenPrinterIndex).toInt() != 0
            val kitchenPrinterConnectionType = statement.getText(kitchenPrinterConnectionTypeIndex)
            val kitchenPrinterDisplayName = statement.getText(kitchenPrinterDisplayNameIndex)
            val kitchenBluetoothPrinterAddress: String? = if (statement.isNull(kitchenBluetoothPrinterAddressIndex)) null else statement.getText(kitchenBluetoothPrinterAddressIndex)
            val kitchenUsbVendorId: Int? = if (statement.isNull(kitchenUsbVendorIdIndex)) null else statement.getLong(kitchenUsbVendorIdIndex).toInt()
            val kitchenUsbProductId: Int? = if (statement.isNull(kitchenUsbProductIdIndex)) null else statement.getLong(kitchenUsbProductIdIndex).toInt()
            val kitchenNetworkIp: String? = if (statement.isNull(kitchenNetworkIpIndex)) null else statement.getText(kitchenNetworkIpIndex)
            val kitchenNetworkPort = statement.getLong(kitchenNetworkPortIndex).toInt()
            val kitchenPaperWidthMm = statement.getLong(kitchenPaperWidthMmIndex).toInt()
            val staffMembersJson = statement.getText(staffMembersJsonIndex)
            val printBilledByEnabled = statement.getLong(printBilledByEnabledIndex).toInt() != 0
            val defaultStaffName = statement.getText(defaultStaffNameIndex)
            val updatedAt = statement.getLong(updatedAtIndex)
            val lastSyncAt: Long? = if (statement.isNull(lastSyncAtIndex)) null else statement.getLong(lastSyncAtIndex)
            // The positional order here must match the SettingsEntity constructor, as in selector
            // 13.
            return SettingsEntity(
                shopId, id, shopName, ownerName, contactPhone, contactEmail, city, country, streetAddress, state,
                postalCode, tagline, printPhoneEnabled, printEmailEnabled, printAddressEnabled, printTaxIdEnabled,
                printTaglineEnabled, businessLicenseNumber, printBusinessLicenseEnabled, printPaymentModeEnabled,
                printTotalItemsEnabled, printCustomerNameEnabled, taxId, taxType, appLanguageCode, currencyCode,
                taxEnabled, taxRatePercent, globalDiscountEnabled, globalDiscountPercent, receiptFooter,
                logoImagePath, printLogoEnabled, printShopNameWithLogo, merchantPaymentDisplayName,
                merchantPaymentQrContent, printerConnectionType, printerPaperWidthMm, printerDisplayName,
                bluetoothPrinterAddress, usbVendorId, usbProductId, paymentSuccessAudioMode,
                printerActiveShiftEnabled, autoBackupEnabled, telemetryConsentGiven, invoiceTemplate,
                printPaymentQrEnabled, taxInclusive, staffModeEnabled, staffPin, hasCompletedSetup, businessType,
                orderMode, kioskQrPaymentEnabled, qrMenuOrderingEnabled, deliveryChargesEnabled,
                deliveryChargeAmount, packingChargesEnabled, packingChargeAmount, cashPaymentEnabled,
                upiPaymentEnabled, payLaterEnabled, autoPrintReceiptEnabled, useSeparateKitchenPrinter,
                kitchenPrinterConnectionType, kitchenPrinterDisplayName, kitchenBluetoothPrinterAddress,
                kitchenUsbVendorId, kitchenUsbProductId, kitchenNetworkIp, kitchenNetworkPort, kitchenPaperWidthMm,
                staffMembersJson, printBilledByEnabled, defaultStaffName, updatedAt, lastSyncAt
            )
        } finally {
            statement.close()
        }
    }

    /**
     * Reads every stock movement of the shop, newest first, including movements already synced.
     * saleId is null for movements not tied to a sale.
     */
    private fun loadStockMovements(connection: SQLiteConnection): List<StockMovementEntity> {
        val statement = connection.prepare("SELECT * FROM stock_movements WHERE shopId = ? ORDER BY createdAt DESC")
        try {
            statement.bindText(1, argument)
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val clientMovementIdIndex = getColumnIndexOrThrow(statement, "clientMovementId")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val productIdIndex = getColumnIndexOrThrow(statement, "productId")
            val saleIdIndex = getColumnIndexOrThrow(statement, "saleId")
            val quantityDeltaIndex = getColumnIndexOrThrow(statement, "quantityDelta")
            val movementTypeIndex = getColumnIndexOrThrow(statement, "movementType")
            val reasonIndex = getColumnIndexOrThrow(statement, "reason")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
            val result = ArrayList<StockMovementEntity>()
            while (statement.step()) {
                val id = statement.getText(idIndex)
                val clientMovementId = statement.getText(clientMovementIdIndex)
                val shopId = statement.getText(shopIdIndex)
                val productId = statement.getText(productIdIndex)
                // The NULL check keeps movements without a sale as null instead of reading a text
                // value for them.
                val saleId: String? = if (statement.isNull(saleIdIndex)) null else statement.getText(saleIdIndex)
                // quantityDelta is read as a Double and returned unchanged; positive and negative
                // changes arrive mixed.
                val quantityDelta = statement.getDouble(quantityDeltaIndex)
                val movementType = statement.getText(movementTypeIndex)
                val reason = statement.getText(reasonIndex)
                val createdAt = statement.getLong(createdAtIndex)
                val syncStatus = statement.getText(syncStatusIndex)
                result.add(
                    StockMovementEntity(
                        id, clientMovementId, shopId, productId, saleId, quantityDelta, movementType, reason,
                        createdAt, syncStatus
                    )
                )
            }
            // A shop with no movements gives an empty list.
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Clears every stock movement of the shop. Queue entries that point at these movements are
     * left to the sync_queue delete.
     */
    private fun deleteStockMovements(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM stock_movements WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    // Per-product sum of stock movements whose sync queue entries are still outstanding.
    private fun loadPendingStockDeltas(connection: SQLiteConnection): List<ProductStockDelta> {
        // The inner join keeps only movements that have a sync_queue row for the same shop with
        // entityType STOCK_MOVEMENT, an entityId equal to the movement id, operation APPEND and a
        // status outside SYNCED, LOST and SUPERSEDED. For example, product P with movements of -2
        // and -1 queued as FAILED, plus +5 already SYNCED, yields one row: P with -3.0. A queue
        // row with a NULL status is dropped, because NOT IN yields NULL.
        val statement = connection.prepare(
            "\n        SELECT m.productId AS productId, COALESCE(SUM(m.quantityDelta), 0.0) AS delta\n        FROM stock_movements m\n        INNER JOIN sync_queue q\n            ON q.shopId = m.shopId AND q.entityType = 'STOCK_MOVEMENT' AND q.entityId = m.id\n        WHERE m.shopId = ?\n          AND q.operation = 'APPEND'\n          AND q.status NOT IN ('SYNCED', 'LOST', 'SUPERSEDED')\n        GROUP BY m.productId\n        "
        )
        try {
            // Only the shop id is bound; the entity type, operation and status values are written
            // into the SQL.
            statement.bindText(1, argument)
            val result = ArrayList<ProductStockDelta>()
            // One row per product. Products with no outstanding movements do not appear at all,
            // rather than appearing with 0.
            while (statement.step()) {
                val productId = statement.getText(0)
                // COALESCE in the SQL gives 0.0 for a group whose deltas are all NULL, so this
                // getDouble never sees a NULL sum.
                val delta = statement.getDouble(1)
                // The constructor takes delta first and productId second, the reverse of the
                // column order.
                result.add(ProductStockDelta(delta, productId))
            }
            return result
        } finally {
            statement.close()
        }
    }

    /**
     * Returns the newest movement time of the shop, or 0 when it has none. COALESCE supplies the 0
     * inside SQL.
     */
    private fun latestStockMovementTime(connection: SQLiteConnection): Long {
        val statement = connection.prepare("SELECT COALESCE(MAX(createdAt), 0) FROM stock_movements WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            return if (statement.step()) statement.getLong(0) else 0L
        } finally {
            statement.close()
        }
    }

    /**
     * Looks up one queue entry by its own id, with no shop filter. It returns null when no row has
     * that id.
     */
    private fun findSyncQueueEntry(connection: SQLiteConnection): SyncQueueEntity? {
        val statement = connection.prepare("SELECT * FROM sync_queue WHERE id = ? LIMIT 1")
        try {
            statement.bindText(1, argument)
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val entityTypeIndex = getColumnIndexOrThrow(statement, "entityType")
            val entityIdIndex = getColumnIndexOrThrow(statement, "entityId")
            val operationIndex = getColumnIndexOrThrow(statement, "operation")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val idempotencyKeyIndex = getColumnIndexOrThrow(statement, "idempotencyKey")
            val statusIndex = getColumnIndexOrThrow(statement, "status")
            val retryCountIndex = getColumnIndexOrThrow(statement, "retryCount")
            val errorMessageIndex = getColumnIndexOrThrow(statement, "errorMessage")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
            val lastAttemptAtIndex = getColumnIndexOrThrow(statement, "lastAttemptAt")
            val syncedAtIndex = getColumnIndexOrThrow(statement, "syncedAt")
            // No match returns null before any column value is read.
            if (!statement.step()) {
                return null
            }
            val id = statement.getText(idIndex)
            val entityType = statement.getText(entityTypeIndex)
            val entityId = statement.getText(entityIdIndex)
            val operation = statement.getText(operationIndex)
            val shopId = statement.getText(shopIdIndex)
            // idempotencyKey is read as non-null text.
            val idempotencyKey = statement.getText(idempotencyKeyIndex)
            val status = statement.getText(statusIndex)
            // retryCount is read as a Long and narrowed to Int.
            val retryCount = statement.getLong(retryCountIndex).toInt()
            // errorMessage stays null for entries that have no recorded error.
            val errorMessage: String? = if (statement.isNull(errorMessageIndex)) null else statement.getText(errorMessageIndex)
            val createdAt = statement.getLong(createdAtIndex)
            val updatedAt = statement.getLong(updatedAtIndex)
            // lastAttemptAt and syncedAt each stay null until their column is written.
            val lastAttemptAt: Long? = if (statement.isNull(lastAttemptAtIndex)) null else statement.getLong(lastAttemptAtIndex)
            val syncedAt: Long? = if (statement.isNull(syncedAtIndex)) null else statement.getLong(syncedAtIndex)
            // The positional order must follow the SyncQueueEntity constructor, with shopId fifth,
            // after operation.
            return SyncQueueEntity(
                id, entityType, entityId, operation, shopId, idempotencyKey, status, retryCount, errorMessage,
                createdAt, updatedAt, lastAttemptAt, syncedAt
            )
        } finally {
            statement.close()
        }
    }

    /**
     * Counts the shop's queue rows whose status equals FAILED. The status is bound as parameter 2
     * rather than written into the SQL, so this SQL text is the same as in countLostSyncEntries.
     */
    private fun countFailedSyncEntries(connection: SQLiteConnection): Int {
        val statement = connection.prepare("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND status = ?")
        try {
            statement.bindText(1, argument)
            statement.bindText(2, "FAILED")
            // COUNT(*) always yields one row, so the 0 fallback applies only if step reports no
            // row. toInt narrows the Long count.
            return if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }

    /**
     * Same query as the failed count, with LOST bound as the status.
     */
    private fun countLostSyncEntries(connection: SQLiteConnection): Int {
        val statement = connection.prepare("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND status = ?")
        try {
            statement.bindText(1, argument)
            statement.bindText(2, "LOST")
            // A shop with no LOST rows gives 0.
            return if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }

    /**
     * Counts every row whose status is not SYNCED, so FAILED, LOST and SUPERSEDED entries are
     * included. Rows with a NULL status are not counted, because != yields NULL for them. For
     * example, statuses FAILED, LOST and SYNCED give 2.
     */
    private fun countUnsyncedEntries(connection: SQLiteConnection): Int {
        val statement = connection.prepare("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND status != ?")
        try {
            statement.bindText(1, argument)
            statement.bindText(2, "SYNCED")
            // A shop whose entries are all SYNCED, or that has no entries, gives 0.
            return if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }

    /**
     * Removes every queue entry of the shop in one DELETE, including unsynced ones, so the counts
     * above read 0 afterwards.
     */
    private fun deleteSyncQueue(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM sync_queue WHERE shopId = ?")
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Returns at most 120 log rows, newest first. The same shop value fills both placeholders of
     * the IS NULL test.
     */
    private fun loadRecentSystemLogs(connection: SQLiteConnection): List<SystemLogEntity> {
        // With a non-null value the IS NULL test is false, so only rows whose shopId equals the
        // value match. Rows whose own shopId is NULL then never match, because shopId = value is
        // NULL for them.
        val statement = connection.prepare("\n        SELECT * FROM system_logs\n        WHERE (? IS NULL OR shopId = ?)\n        ORDER BY createdAt DESC\n        LIMIT ?\n        ")
        // A null shop id selects the logs of every shop.
        val shopId: String? = argument
        try {
            if (shopId == null) {
                statement.bindNull(1)
            } else {
                statement.bindText(1, shopId)
            }
            if (shopId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, shopId)
            }
            // Parameter 3 fills the LIMIT with a fixed 120.
            statement.bindLong(3, 120L)
            // Column lookups happen after binding but before the first step; a missing column
            // throws here.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
            val eventTypeIndex = getColumnIndexOrThrow(statement, "eventType")
            val severityIndex = getColumnIndexOrThrow(statement, "severity")
            val subsystemIndex = getColumnIndexOrThrow(statement, "subsystem")
            val messageIndex = getColumnIndexOrThrow(statement, "message")
            val metadataJsonIndex = getColumnIndexOrThrow(statement, "metadataJson")
            val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
            val result = ArrayList<SystemLogEntity>()
            while (statement.step()) {
                // The log id is numeric and read with getLong, unlike the text ids of the other
                // tables.
                val id = statement.getLong(idIndex)
                // Each row's own shop id goes into logShopId, kept apart from the shopId filter
                // value, and stays null when the column is NULL.
                val logShopId: String? = if (statement.isNull(shopIdIndex)) null else statement.getText(shopIdIndex)
                val eventType = statement.getText(eventTypeIndex)
                val severity = statement.getText(severityIndex)
                val subsystem = statement.getText(subsystemIndex)
                val message = statement.getText(messageIndex)
                // metadataJson is read as non-null text, with no NULL guard.
                val metadataJson = statement.getText(metadataJsonIndex)
                val createdAt = statement.getLong(createdAtIndex)
                // A shop with no logs gives an empty list.
                result.add(SystemLogEntity(id, logShopId, eventType, severity, subsystem, message, metadataJson, createdAt))
            }
            return result
        } finally {
            statement.close()
        }
    }
}
