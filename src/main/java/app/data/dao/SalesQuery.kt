/*
 * Reads and writes one shop's data through a raw SQLiteConnection, running one statement per call.
 * The shared `shopId` and `timestamp` fill the statement's placeholders. An instance is a function
 * value: it is built with its arguments fixed and later invoked with a connection, so it can be
 * passed wherever a (SQLiteConnection) -> Any block is expected. Each branch prepares its
 * statement, binds the two values, and steps it. It then turns the result into a count, a list of
 * SaleEntity or Unit, and closes the statement in a finally block.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.SaleEntity

// Runs one fixed statement on the connection; `kind` picks which one.
class SalesQuery(
    val shopId: String,
    val timestamp: Long,
    val kind: Int
) : (SQLiteConnection) -> Any {

    /**
     * The declared return type is Any, so callers must cast according to kind. Kind 0 yields the
     * changed-row count from getTotalChangedRows, and kind 1 yields an Int count. Kinds 2 through
     * 5 yield a List<SaleEntity>, which is an ArrayList and is empty when nothing matches. Every
     * other value yields Unit after the settings update. Every branch prepares a fresh statement
     * and closes it before returning, so nothing is held between calls.
     */
    override fun invoke(connection: SQLiteConnection): Any {
        // Only 0 to 5 are matched explicitly. Any other Int, including negatives and the 6 set by
        // the secondary constructor, falls through to the settings update in the else branch.
        return when (kind) {
            0 -> {
                // Kind 0 removes the shop's notifications created strictly before `timestamp`;
                // rows whose createdAt equals it are kept. Placeholder 1 is the shop and
                // placeholder 2 the cut-off, matching the bind order below.
                val statement = connection.prepare("DELETE FROM notifications WHERE shopId = ? AND createdAt < ?")
                try {
                    // Bind indexes are 1-based, so 1 is the first ? in the SQL text.
                    statement.bindText(1, shopId)
                    statement.bindLong(2, timestamp)
                    // One step() runs the whole DELETE. The count is read right after it, while
                    // this delete is still the connection's most recent write, which is the change
                    // that getTotalChangedRows reports.
                    statement.step()
                    getTotalChangedRows(connection)
                } finally {
                    // Closing in finally releases the prepared statement even when binding or
                    // stepping throws; the exception still reaches the caller.
                    statement.close()
                }
            }
            1 -> {
                // Kind 1 counts the shop's sales that are IN_PROGRESS or ACCEPTED, or COMPLETED
                // but not PAID, excluding paymentMode PENDING. It keeps a row if it is recent
                // (createdAt >= timestamp) or PAID. Because a COMPLETED row must be non-PAID, the
                // PAID escape only admits IN_PROGRESS or ACCEPTED rows. Example with timestamp
                // 1000: an ACCEPTED, PAID, CASH row at createdAt 400 is counted through the PAID
                // clause. A COMPLETED, UNPAID, CASH row at createdAt 400 is not counted, but the
                // same row at createdAt 1000 is.
                val statement = connection.prepare(
                    "SELECT COUNT(*) FROM sales " +
                            "WHERE shopId = ? AND (status IN ('IN_PROGRESS', 'ACCEPTED') OR (status = 'COMPLETED' AND paymentStatus != 'PAID')) " +
                            "AND paymentMode != 'PENDING' AND (createdAt >= ? OR paymentStatus = 'PAID')"
                )
                try {
                    statement.bindText(1, shopId)
                    statement.bindLong(2, timestamp)
                    // COUNT(*) returns exactly one row even when nothing matches, so step() is
                    // true and the value is 0 for no matches. The else 0 only covers a step() that
                    // returns false. The Long is narrowed to Int.
                    if (statement.step()) statement.getLong(0).toInt() else 0
                } finally {
                    statement.close()
                }
            }
            2 -> {
                // Kind 2 lists the rows that kind 1 counts, using the same WHERE clause and
                // sorting oldest first by createdAt. Changing one filter without the other makes
                // the count and the list disagree. Under SQL's three-valued logic, a NULL
                // paymentStatus or paymentMode fails the != tests, so such rows appear in neither.
                val statement = connection.prepare(
                    "SELECT * FROM sales " +
                            "WHERE shopId = ? AND (status IN ('IN_PROGRESS', 'ACCEPTED') OR (status = 'COMPLETED' AND paymentStatus != 'PAID')) " +
                            "AND paymentMode != 'PENDING' AND (createdAt >= ? OR paymentStatus = 'PAID') " +
                            "ORDER BY createdAt ASC"
                )
                try {
                    statement.bindText(1, shopId)
                    statement.bindLong(2, timestamp)
                    // Columns are located by name once, before the first step(), because SELECT *
                    // returns them in table order; the indexes are then reused for every row.
                    // getColumnIndexOrThrow fails when a name is absent, so renaming a sales
                    // column breaks this branch as soon as it runs rather than silently reading
                    // the wrong field.
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val clientSaleIdColumn = getColumnIndexOrThrow(statement, "clientSaleId")
                    val shopIdColumn = getColumnIndexOrThrow(statement, "shopId")
                    val receiptNumberColumn = getColumnIndexOrThrow(statement, "receiptNumber")
                    val subtotalColumn = getColumnIndexOrThrow(statement, "subtotal")
                    val subtotalPaiseColumn = getColumnIndexOrThrow(statement, "subtotalPaise")
                    val taxAmountColumn = getColumnIndexOrThrow(statement, "taxAmount")
                    val taxAmountPaiseColumn = getColumnIndexOrThrow(statement, "taxAmountPaise")
                    val discountAmountColumn = getColumnIndexOrThrow(statement, "discountAmount")
                    val discountAmountPaiseColumn = getColumnIndexOrThrow(statement, "discountAmountPaise")
                    val deliveryChargeAmountColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
                    val deliveryChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
                    val packingChargeAmountColumn = getColumnIndexOrThrow(statement, "packingChargeAmount")
                    val packingChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
                    val totalAmountColumn = getColumnIndexOrThrow(statement, "totalAmount")
                    val totalAmountPaiseColumn = getColumnIndexOrThrow(statement, "totalAmountPaise")
                    val paymentModeColumn = getColumnIndexOrThrow(statement, "paymentMode")
                    val customerIdColumn = getColumnIndexOrThrow(statement, "customerId")
                    val paymentStatusColumn = getColumnIndexOrThrow(statement, "paymentStatus")
                    val cashierIdColumn = getColumnIndexOrThrow(statement, "cashierId")
                    val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
                    val syncStatusColumn = getColumnIndexOrThrow(statement, "syncStatus")
                    val noteColumn = getColumnIndexOrThrow(statement, "note")
                    val orderTypeColumn = getColumnIndexOrThrow(statement, "orderType")
                    val tableIdColumn = getColumnIndexOrThrow(statement, "tableId")
                    val kitchenTicketIdColumn = getColumnIndexOrThrow(statement, "kitchenTicketId")
                    val terminalTypeColumn = getColumnIndexOrThrow(statement, "terminalType")
                    val statusColumn = getColumnIndexOrThrow(statement, "status")
                    val cashReceivedAmountColumn = getColumnIndexOrThrow(statement, "cashReceivedAmount")
                    val changeReturnedAmountColumn = getColumnIndexOrThrow(statement, "changeReturnedAmount")
                    val billedByStaffNameColumn = getColumnIndexOrThrow(statement, "billedByStaffName")

                    // Each step() advances to the next row and returns false after the last one,
                    // which ends the loop; an empty result gives an empty list. Nullable fields
                    // are tested with isNull first because getLong, getDouble and getText return
                    // plain values, so a NULL column could not otherwise become Kotlin null.
                    // Non-nullable fields are read directly and assume the column holds a value.
                    // The Paise fields are read as Long and their matching amount fields as
                    // Double.
                    ArrayList<SaleEntity>().apply {
                        while (statement.step()) {
                            add(
                                SaleEntity(
                                    id = statement.getText(idColumn),
                                    clientSaleId = statement.getText(clientSaleIdColumn),
                                    shopId = statement.getText(shopIdColumn),
                                    receiptNumber = statement.getText(receiptNumberColumn),
                                    subtotal = statement.getDouble(subtotalColumn),
                                    subtotalPaise = if (statement.isNull(subtotalPaiseColumn)) null else statement.getLong(subtotalPaiseColumn),
                                    taxAmount = statement.getDouble(taxAmountColumn),
                                    taxAmountPaise = if (statement.isNull(taxAmountPaiseColumn)) null else statement.getLong(taxAmountPaiseColumn),
                                    discountAmount = statement.getDouble(discountAmountColumn),
                                    discountAmountPaise = if (statement.isNull(discountAmountPaiseColumn)) null else statement.getLong(discountAmountPaiseColumn),
                                    deliveryChargeAmount = statement.getDouble(deliveryChargeAmountColumn),
                                    deliveryChargeAmountPaise = if (statement.isNull(deliveryChargeAmountPaiseColumn)) null else statement.getLong(deliveryChargeAmountPaiseColumn),
                                    packingChargeAmount = statement.getDouble(packingChargeAmountColumn),
                                    packingChargeAmountPaise = if (statement.isNull(packingChargeAmountPaiseColumn)) null else statement.getLong(packingChargeAmountPaiseColumn),
                                    totalAmount = statement.getDouble(totalAmountColumn),
                                    totalAmountPaise = if (statement.isNull(totalAmountPaiseColumn)) null else statement.getLong(totalAmountPaiseColumn),
                                    paymentMode = statement.getText(paymentModeColumn),
                                    customerId = if (statement.isNull(customerIdColumn)) null else statement.getText(customerIdColumn),
                                    paymentStatus = statement.getText(paymentStatusColumn),
                                    cashierId = statement.getText(cashierIdColumn),
                                    createdAt = statement.getLong(createdAtColumn),
                                    syncStatus = statement.getText(syncStatusColumn),
                                    note = if (statement.isNull(noteColumn)) null else statement.getText(noteColumn),
                                    orderType = statement.getText(orderTypeColumn),
                                    tableId = if (statement.isNull(tableIdColumn)) null else statement.getText(tableIdColumn),
                                    kitchenTicketId = if (statement.isNull(kitchenTicketIdColumn)) null else statement.getText(kitchenTicketIdColumn),
                                    terminalType = statement.getText(terminalTypeColumn),
                                    status = statement.getText(statusColumn),
                                    cashReceivedAmount = if (statement.isNull(cashReceivedAmountColumn)) null else statement.getDouble(cashReceivedAmountColumn),
                                    changeReturnedAmount = if (statement.isNull(changeReturnedAmountColumn)) null else statement.getDouble(changeReturnedAmountColumn),
                                    billedByStaffName = if (statement.isNull(billedByStaffNameColumn)) null else statement.getText(billedByStaffNameColumn)
                                )
                            )
                        }
                    }
                } finally {
                    // The list built inside try is the branch's value. finally closes the
                    // statement after the list is complete but before it is returned.
                    statement.close()
                }
            }
            3 -> {
                // Kind 3 selects the shop's sales whose terminalType is not POS and whose
                // paymentStatus is exactly UNPAID. It drops REJECTED and DELETED statuses, keeps
                // rows created at or after `timestamp`, and sorts oldest first. Unlike kinds 1, 2
                // and 4 it does not test paymentMode and accepts every other status. For example,
                // with timestamp 1000, a COMPLETED, UNPAID, non-POS row at createdAt 1000 is
                // returned.
                val statement = connection.prepare(
                    "SELECT * FROM sales " +
                            "WHERE shopId = ? AND terminalType != 'POS' AND paymentStatus = 'UNPAID' " +
                            "AND status NOT IN ('REJECTED', 'DELETED') AND createdAt >= ? ORDER BY createdAt ASC"
                )
                try {
                    statement.bindText(1, shopId)
                    statement.bindLong(2, timestamp)
                    // These column lookups and the row mapping below are identical to kind 2, kind
                    // 4 and queryUnpaidSales, so a new or renamed SaleEntity field has to be
                    // changed in all four places.
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val clientSaleIdColumn = getColumnIndexOrThrow(statement, "clientSaleId")
                    val shopIdColumn = getColumnIndexOrThrow(statement, "shopId")
                    val receiptNumberColumn = getColumnIndexOrThrow(statement, "receiptNumber")
                    val subtotalColumn = getColumnIndexOrThrow(statement, "subtotal")
                    val subtotalPaiseColumn = getColumnIndexOrThrow(statement, "subtotalPaise")
                    val taxAmountColumn = getColumnIndexOrThrow(statement, "taxAmount")
                    val taxAmountPaiseColumn = getColumnIndexOrThrow(statement, "taxAmountPaise")
                    val discountAmountColumn = getColumnIndexOrThrow(statement, "discountAmount")
                    val discountAmountPaiseColumn = getColumnIndexOrThrow(statement, "discountAmountPaise")
                    val deliveryChargeAmountColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
                    val deliveryChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
                    val packingChargeAmountColumn = getColumnIndexOrThrow(statement, "packingChargeAmount")
                    val packingChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
                    val totalAmountColumn = getColumnIndexOrThrow(statement, "totalAmount")
                    val totalAmountPaiseColumn = getColumnIndexOrThrow(statement, "totalAmountPaise")
                    val paymentModeColumn = getColumnIndexOrThrow(statement, "paymentMode")
                    val customerIdColumn = getColumnIndexOrThrow(statement, "customerId")
                    val paymentStatusColumn = getColumnIndexOrThrow(statement, "paymentStatus")
                    val cashierIdColumn = getColumnIndexOrThrow(statement, "cashierId")
                    val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
                    val syncStatusColumn = getColumnIndexOrThrow(statement, "syncStatus")
                    val noteColumn = getColumnIndexOrThrow(statement, "note")
                    val orderTypeColumn = getColumnIndexOrThrow(statement, "orderType")
                    val tableIdColumn = getColumnIndexOrThrow(statement, "tableId")
                    val kitchenTicketIdColumn = getColumnIndexOrThrow(statement, "kitchenTicketId")
                    val terminalTypeColumn = getColumnIndexOrThrow(statement, "terminalType")
                    val statusColumn = getColumnIndexOrThrow(statement, "status")
                    val cashReceivedAmountColumn = getColumnIndexOrThrow(statement, "cashReceivedAmount")
                    val changeReturnedAmountColumn = getColumnIndexOrThrow(statement, "changeReturnedAmount")
                    val billedByStaffNameColumn = getColumnIndexOrThrow(statement, "billedByStaffName")

                    // Rows are appended in the ORDER BY createdAt ASC order, so the first element
                    // is the oldest match.
                    ArrayList<SaleEntity>().apply {
                        while (statement.step()) {
                            add(
                                SaleEntity(
                                    id = statement.getText(idColumn),
                                    clientSaleId = statement.getText(clientSaleIdColumn),
                                    shopId = statement.getText(shopIdColumn),
                                    receiptNumber = statement.getText(receiptNumberColumn),
                                    subtotal = statement.getDouble(subtotalColumn),
                                    subtotalPaise = if (statement.isNull(subtotalPaiseColumn)) null else statement.getLong(subtotalPaiseColumn),
                                    taxAmount = statement.getDouble(taxAmountColumn),
                                    taxAmountPaise = if (statement.isNull(taxAmountPaiseColumn)) null else statement.getLong(taxAmountPaiseColumn),
                                    discountAmount = statement.getDouble(discountAmountColumn),
                                    discountAmountPaise = if (statement.isNull(discountAmountPaiseColumn)) null else statement.getLong(discountAmountPaiseColumn),
                                    deliveryChargeAmount = statement.getDouble(deliveryChargeAmountColumn),
                                    deliveryChargeAmountPaise = if (statement.isNull(deliveryChargeAmountPaiseColumn)) null else statement.getLong(deliveryChargeAmountPaiseColumn),
                                    packingChargeAmount = statement.getDouble(packingChargeAmountColumn),
                                    packingChargeAmountPaise = if (statement.isNull(packingChargeAmountPaiseColumn)) null else statement.getLong(packingChargeAmountPaiseColumn),
                                    totalAmount = statement.getDouble(totalAmountColumn),
                                    totalAmountPaise = if (statement.isNull(totalAmountPaiseColumn)) null else statement.getLong(totalAmountPaiseColumn),
                                    paymentMode = statement.getText(paymentModeColumn),
                                    customerId = if (statement.isNull(customerIdColumn)) null else statement.getText(customerIdColumn),
                                    paymentStatus = statement.getText(paymentStatusColumn),
                                    cashierId = statement.getText(cashierIdColumn),
                                    createdAt = statement.getLong(createdAtColumn),
                                    syncStatus = statement.getText(syncStatusColumn),
                                    note = if (statement.isNull(noteColumn)) null else statement.getText(noteColumn),
                                    orderType = statement.getText(orderTypeColumn),
                                    tableId = if (statement.isNull(tableIdColumn)) null else statement.getText(tableIdColumn),
                                    kitchenTicketId = if (statement.isNull(kitchenTicketIdColumn)) null else statement.getText(kitchenTicketIdColumn),
                                    terminalType = statement.getText(terminalTypeColumn),
                                    status = statement.getText(statusColumn),
                                    cashReceivedAmount = if (statement.isNull(cashReceivedAmountColumn)) null else statement.getDouble(cashReceivedAmountColumn),
                                    changeReturnedAmount = if (statement.isNull(changeReturnedAmountColumn)) null else statement.getDouble(changeReturnedAmountColumn),
                                    billedByStaffName = if (statement.isNull(billedByStaffNameColumn)) null else statement.getText(billedByStaffNameColumn)
                                )
                            )
                        }
                    }
                } finally {
                    // Closed in finally as in the other branches, after every row has been read.
                    statement.close()
                }
            }
            4 -> {
                // Kind 4 uses kind 2's status and paymentMode filter but keeps only non-PAID rows
                // created strictly before `timestamp`. Together the two kinds split non-PAID rows
                // at the cut-off. With timestamp 1000, an UNPAID ACCEPTED row at createdAt 999
                // comes from kind 4, and the same row at 1000 comes from kind 2. PAID rows never
                // appear here, while kind 2 returns IN_PROGRESS or ACCEPTED PAID rows of any age.
                val statement = connection.prepare(
                    "SELECT * FROM sales " +
                            "WHERE shopId = ? AND (status IN ('IN_PROGRESS', 'ACCEPTED') OR (status = 'COMPLETED' AND paymentStatus != 'PAID')) " +
                            "AND paymentMode != 'PENDING' AND paymentStatus != 'PAID' AND createdAt < ? ORDER BY createdAt ASC"
                )
                try {
                    statement.bindText(1, shopId)
                    statement.bindLong(2, timestamp)
                    val idColumn = getColumnIndexOrThrow(statement, "id")
                    val clientSaleIdColumn = getColumnIndexOrThrow(statement, "clientSaleId")
                    val shopIdColumn = getColumnIndexOrThrow(statement, "shopId")
                    val receiptNumberColumn = getColumnIndexOrThrow(statement, "receiptNumber")
                    val subtotalColumn = getColumnIndexOrThrow(statement, "subtotal")
                    val subtotalPaiseColumn = getColumnIndexOrThrow(statement, "subtotalPaise")
                    val taxAmountColumn = getColumnIndexOrThrow(statement, "taxAmount")
                    val taxAmountPaiseColumn = getColumnIndexOrThrow(statement, "taxAmountPaise")
                    val discountAmountColumn = getColumnIndexOrThrow(statement, "discountAmount")
                    val discountAmountPaiseColumn = getColumnIndexOrThrow(statement, "discountAmountPaise")
                    val deliveryChargeAmountColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
                    val deliveryChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
                    val packingChargeAmountColumn = getColumnIndexOrThrow(statement, "packingChargeAmount")
                    val packingChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
                    val totalAmountColumn = getColumnIndexOrThrow(statement, "totalAmount")
                    val totalAmountPaiseColumn = getColumnIndexOrThrow(statement, "totalAmountPaise")
                    val paymentModeColumn = getColumnIndexOrThrow(statement, "paymentMode")
                    val customerIdColumn = getColumnIndexOrThrow(statement, "customerId")
                    val paymentStatusColumn = getColumnIndexOrThrow(statement, "paymentStatus")
                    val cashierIdColumn = getColumnIndexOrThrow(statement, "cashierId")
                    val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
                    val syncStatusColumn = getColumnIndexOrThrow(statement, "syncStatus")
                    val noteColumn = getColumnIndexOrThrow(statement, "note")
                    val orderTypeColumn = getColumnIndexOrThrow(statement, "orderType")
                    val tableIdColumn = getColumnIndexOrThrow(statement, "tableId")
                    val kitchenTicketIdColumn = getColumnIndexOrThrow(statement, "kitchenTicketId")
                    val terminalTypeColumn = getColumnIndexOrThrow(statement, "terminalType")
                    val statusColumn = getColumnIndexOrThrow(statement, "status")
                    val cashReceivedAmountColumn = getColumnIndexOrThrow(statement, "cashReceivedAmount")
                    val changeReturnedAmountColumn = getColumnIndexOrThrow(statement, "changeReturnedAmount")
                    val billedByStaffNameColumn = getColumnIndexOrThrow(statement, "billedByStaffName")

                    // Same mapping as kind 2; no match gives an empty list, never null.
                    ArrayList<SaleEntity>().apply {
                        while (statement.step()) {
                            add(
                                SaleEntity(
                                    id = statement.getText(idColumn),
                                    clientSaleId = statement.getText(clientSaleIdColumn),
                                    shopId = statement.getText(shopIdColumn),
                                    receiptNumber = statement.getText(receiptNumberColumn),
                                    subtotal = statement.getDouble(subtotalColumn),
                                    subtotalPaise = if (statement.isNull(subtotalPaiseColumn)) null else statement.getLong(subtotalPaiseColumn),
                                    taxAmount = statement.getDouble(taxAmountColumn),
                                    taxAmountPaise = if (statement.isNull(taxAmountPaiseColumn)) null else statement.getLong(taxAmountPaiseColumn),
                                    discountAmount = statement.getDouble(discountAmountColumn),
                                    discountAmountPaise = if (statement.isNull(discountAmountPaiseColumn)) null else statement.getLong(discountAmountPaiseColumn),
                                    deliveryChargeAmount = statement.getDouble(deliveryChargeAmountColumn),
                                    deliveryChargeAmountPaise = if (statement.isNull(deliveryChargeAmountPaiseColumn)) null else statement.getLong(deliveryChargeAmountPaiseColumn),
                                    packingChargeAmount = statement.getDouble(packingChargeAmountColumn),
                                    packingChargeAmountPaise = if (statement.isNull(packingChargeAmountPaiseColumn)) null else statement.getLong(packingChargeAmountPaiseColumn),
                                    totalAmount = statement.getDouble(totalAmountColumn),
                                    totalAmountPaise = if (statement.isNull(totalAmountPaiseColumn)) null else statement.getLong(totalAmountPaiseColumn),
                                    paymentMode = statement.getText(paymentModeColumn),
                                    customerId = if (statement.isNull(customerIdColumn)) null else statement.getText(customerIdColumn),
                                    paymentStatus = statement.getText(paymentStatusColumn),
                                    cashierId = statement.getText(cashierIdColumn),
                                    createdAt = statement.getLong(createdAtColumn),
                                    syncStatus = statement.getText(syncStatusColumn),
                                    note = if (statement.isNull(noteColumn)) null else statement.getText(noteColumn),
                                    orderType = statement.getText(orderTypeColumn),
                                    tableId = if (statement.isNull(tableIdColumn)) null else statement.getText(tableIdColumn),
                                    kitchenTicketId = if (statement.isNull(kitchenTicketIdColumn)) null else statement.getText(kitchenTicketIdColumn),
                                    terminalType = statement.getText(terminalTypeColumn),
                                    status = statement.getText(statusColumn),
                                    cashReceivedAmount = if (statement.isNull(cashReceivedAmountColumn)) null else statement.getDouble(cashReceivedAmountColumn),
                                    changeReturnedAmount = if (statement.isNull(changeReturnedAmountColumn)) null else statement.getDouble(changeReturnedAmountColumn),
                                    billedByStaffName = if (statement.isNull(billedByStaffNameColumn)) null else statement.getText(billedByStaffNameColumn)
                                )
                            )
                        }
                    }
                } finally {
                    // Released here whether the mapping finished or threw.
                    statement.close()
                }
            }
            5 -> {
                // Kind 5 is the only branch that delegates. queryUnpaidSales binds the same shopId
                // and timestamp and closes its own statement, so nothing is left to release here.
                queryUnpaidSales(connection)
            }
            else -> {
                // The else branch writes `timestamp` into lastSyncAt of the shop's settings row.
                // Its placeholder order is the reverse of the SELECT and DELETE branches, time
                // first and shop second, and the binds below follow it.
                val statement = connection.prepare("UPDATE settings SET lastSyncAt = ? WHERE shopId = ?")
                try {
                    statement.bindLong(1, timestamp)
                    statement.bindText(2, shopId)
                    // A single step() executes the UPDATE. If no settings row has this shopId,
                    // nothing changes and no error is raised.
                    statement.step()
                } finally {
                    statement.close()
                }
                // Unit is the branch value, so a caller of this kind receives kotlin.Unit through
                // the Any return type rather than a count of updated rows.
                Unit
            }
        }
    }

    /**
     * Returns the shop's sales that are IN_PROGRESS or ACCEPTED, already PAID, with paymentMode
     * other than PENDING and terminalType other than POS. Only rows created strictly before
     * `timestamp` are kept, sorted oldest first. It reads the instance's shopId and timestamp
     * instead of taking them as arguments. Example with timestamp 1000: an ACCEPTED, PAID, non-POS
     * row at createdAt 999 is returned. The same row at 1000, or from a POS terminal, is not.
     */
    private fun queryUnpaidSales(connection: SQLiteConnection): List<SaleEntity> {
        val statement = connection.prepare(
            "SELECT * FROM sales " +
                    "WHERE shopId = ? AND status IN ('IN_PROGRESS', 'ACCEPTED') " +
                    "AND paymentMode != 'PENDING' AND paymentStatus = 'PAID' " +
                    "AND terminalType != 'POS' AND createdAt < ? ORDER BY createdAt ASC"
        )
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, timestamp)
            // Indexes are looked up by name before stepping, as in the when branches, and the
            // lookup throws if the sales table lacks any of these columns.
            val idColumn = getColumnIndexOrThrow(statement, "id")
            val clientSaleIdColumn = getColumnIndexOrThrow(statement, "clientSaleId")
            val shopIdColumn = getColumnIndexOrThrow(statement, "shopId")
            val receiptNumberColumn = getColumnIndexOrThrow(statement, "receiptNumber")
            val subtotalColumn = getColumnIndexOrThrow(statement, "subtotal")
            val subtotalPaiseColumn = getColumnIndexOrThrow(statement, "subtotalPaise")
            val taxAmountColumn = getColumnIndexOrThrow(statement, "taxAmount")
            val taxAmountPaiseColumn = getColumnIndexOrThrow(statement, "taxAmountPaise")
            val discountAmountColumn = getColumnIndexOrThrow(statement, "discountAmount")
            val discountAmountPaiseColumn = getColumnIndexOrThrow(statement, "discountAmountPaise")
            val deliveryChargeAmountColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmount")
            val deliveryChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "deliveryChargeAmountPaise")
            val packingChargeAmountColumn = getColumnIndexOrThrow(statement, "packingChargeAmount")
            val packingChargeAmountPaiseColumn = getColumnIndexOrThrow(statement, "packingChargeAmountPaise")
            val totalAmountColumn = getColumnIndexOrThrow(statement, "totalAmount")
            val totalAmountPaiseColumn = getColumnIndexOrThrow(statement, "totalAmountPaise")
            val paymentModeColumn = getColumnIndexOrThrow(statement, "paymentMode")
            val customerIdColumn = getColumnIndexOrThrow(statement, "customerId")
            val paymentStatusColumn = getColumnIndexOrThrow(statement, "paymentStatus")
            val cashierIdColumn = getColumnIndexOrThrow(statement, "cashierId")
            val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
            val syncStatusColumn = getColumnIndexOrThrow(statement, "syncStatus")
            val noteColumn = getColumnIndexOrThrow(statement, "note")
            val orderTypeColumn = getColumnIndexOrThrow(statement, "orderType")
            val tableIdColumn = getColumnIndexOrThrow(statement, "tableId")
            val kitchenTicketIdColumn = getColumnIndexOrThrow(statement, "kitchenTicketId")
            val terminalTypeColumn = getColumnIndexOrThrow(statement, "terminalType")
            val statusColumn = getColumnIndexOrThrow(statement, "status")
            val cashReceivedAmountColumn = getColumnIndexOrThrow(statement, "cashReceivedAmount")
            val changeReturnedAmountColumn = getColumnIndexOrThrow(statement, "changeReturnedAmount")
            val billedByStaffNameColumn = getColumnIndexOrThrow(statement, "billedByStaffName")

            // Returning from inside try still runs finally, so the statement is closed after the
            // list is filled and before the caller receives it.
            return ArrayList<SaleEntity>().apply {
                while (statement.step()) {
                    add(
                        SaleEntity(
                            id = statement.getText(idColumn),
                            clientSaleId = statement.getText(clientSaleIdColumn),
                            shopId = statement.getText(shopIdColumn),
                            receiptNumber = statement.getText(receiptNumberColumn),
                            subtotal = statement.getDouble(subtotalColumn),
                            subtotalPaise = if (statement.isNull(subtotalPaiseColumn)) null else statement.getLong(subtotalPaiseColumn),
                            taxAmount = statement.getDouble(taxAmountColumn),
                            taxAmountPaise = if (statement.isNull(taxAmountPaiseColumn)) null else statement.getLong(taxAmountPaiseColumn),
                            discountAmount = statement.getDouble(discountAmountColumn),
                            discountAmountPaise = if (statement.isNull(discountAmountPaiseColumn)) null else statement.getLong(discountAmountPaiseColumn),
                            deliveryChargeAmount = statement.getDouble(deliveryChargeAmountColumn),
                            deliveryChargeAmountPaise = if (statement.isNull(deliveryChargeAmountPaiseColumn)) null else statement.getLong(deliveryChargeAmountPaiseColumn),
                            packingChargeAmount = statement.getDouble(packingChargeAmountColumn),
                            packingChargeAmountPaise = if (statement.isNull(packingChargeAmountPaiseColumn)) null else statement.getLong(packingChargeAmountPaiseColumn),
                            totalAmount = statement.getDouble(totalAmountColumn),
                            totalAmountPaise = if (statement.isNull(totalAmountPaiseColumn)) null else statement.getLong(totalAmountPaiseColumn),
                            paymentMode = statement.getText(paymentModeColumn),
                            customerId = if (statement.isNull(customerIdColumn)) null else statement.getText(customerIdColumn),
                            paymentStatus = statement.getText(paymentStatusColumn),
                            cashierId = statement.getText(cashierIdColumn),
                            createdAt = statement.getLong(createdAtColumn),
                            syncStatus = statement.getText(syncStatusColumn),
                            note = if (statement.isNull(noteColumn)) null else statement.getText(noteColumn),
                            orderType = statement.getText(orderTypeColumn),
                            tableId = if (statement.isNull(tableIdColumn)) null else statement.getText(tableIdColumn),
                            kitchenTicketId = if (statement.isNull(kitchenTicketIdColumn)) null else statement.getText(kitchenTicketIdColumn),
                            terminalType = statement.getText(terminalTypeColumn),
                            status = statement.getText(statusColumn),
                            cashReceivedAmount = if (statement.isNull(cashReceivedAmountColumn)) null else statement.getDouble(cashReceivedAmountColumn),
                            changeReturnedAmount = if (statement.isNull(changeReturnedAmountColumn)) null else statement.getDouble(changeReturnedAmountColumn),
                            billedByStaffName = if (statement.isNull(billedByStaffNameColumn)) null else statement.getText(billedByStaffNameColumn)
                        )
                    )
                }
            }
        } finally {
            // Closing here also covers a throw from getColumnIndexOrThrow or from the mapping of
            // any row.
            statement.close()
        }
    }

    /**
     * Takes timestamp before shopId, the reverse of the primary constructor, and fixes kind at 6.
     * No when case matches 6, so an instance built this way always runs the lastSyncAt update.
     */
    constructor(
        timestamp: Long,
        shopId: String
    ) : this(shopId, timestamp, kind = 6)
}
