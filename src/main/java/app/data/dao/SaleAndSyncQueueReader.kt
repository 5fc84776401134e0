/*
 * Runs one of two read queries on an open SQLite connection, chosen by kind, and maps every result
 * row into an entity list. Kind 0 searches a shop's completed sales by customer id or by a
 * digits-only match inside the note, and returns SaleEntity rows. Any other kind runs SQL text
 * supplied by the caller against the sync queue and returns SyncQueueEntity rows. Each branch
 * prepares one statement, binds its slots in order, looks up column indexes once and then steps
 * through every row. The use block closes the statement even when a lookup throws.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

/**
 * The constructor values change meaning with kind. For kind 0, shopId, customerId, operand (the
 * search term) and limit mean what their names say; the queue branch reuses them for other data.
 * The instance is a function value, so it can be passed wherever a (SQLiteConnection) -> Any? is
 * expected.
 */
class SaleAndSyncQueueReader(
    val shopId: String,
    val customerId: String?,
    val operand: Any?,
    val limit: Int,
    val kind: Int,
) : (SQLiteConnection) -> Any? {

    /**
     * Returns List<SaleEntity> for kind 0 and List<SyncQueueEntity> for any other kind, typed as
     * Any?, so the caller must cast to the list type that matches its kind. The suppression covers
     * the unchecked List<String> cast in the queue branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(connection: SQLiteConnection): Any? {
        return when (kind) {
            0 -> {
                // operand must be a String here, or the cast throws ClassCastException. It is
                // bound to both slot 4 and slot 5, so an empty string turns the note search off
                // through the ? != '' test.
                val condition = operand as String
                // A row matches when its customerId equals the given id, or when its note contains
                // the term after spaces, hyphens, plus signs and parentheses are removed. Only
                // COMPLETED sales qualify, newest createdAt first. Example: the note '+91 (98765)
                // 43210' is compared as '919876543210', so the term '98765' matches, but '98765
                // 43' never can, because the stripped note has no spaces left.
                connection.prepare(
                    """
        SELECT * FROM sales
        WHERE shopId = ?
          AND (
              (? IS NOT NULL AND customerId = ?)
              OR (
                  ? != ''
                  AND REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(COALESCE(note, ''), ' ', ''), '-', ''), '+', ''), '(', ''), ')', '') LIKE '%' || ? || '%'
              )
          )
          AND status = 'COMPLETED'
        ORDER BY createdAt DESC LIMIT ?
        """.trimIndent()
                ).use { statement ->
                    statement.bindText(1, shopId)
                    // The SQL compares customerId twice through anonymous ? slots, so the same
                    // value is bound to slots 2 and 3. A null customerId makes the customer branch
                    // false. With a null customerId and an empty term, the query returns no rows.
                    if (customerId == null) statement.bindNull(2) else statement.bindText(2, customerId)
                    if (customerId == null) statement.bindNull(3) else statement.bindText(3, customerId)
                    statement.bindText(4, condition)
                    statement.bindText(5, condition)
                    // limit caps how many sales come back. SQLite treats 0 as no rows and a
                    // negative value as no cap.
                    statement.bindLong(6, limit.toLong())

                    // Indexes are found by name, so the mapping does not depend on the column
                    // order of SELECT *. getColumnIndexOrThrow throws if the table lacks any of
                    // these columns.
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

                    buildList {
                        while (statement.step()) {
                            // Nullable columns are tested with isNull before they are read,
                            // because reading NULL as a number yields 0, which would turn a
                            // missing paise amount into a real zero. Columns read directly, such
                            // as subtotal or paymentMode, are assumed to be present.
                            add(
                                SaleEntity(
                                    id = statement.getText(idIndex),
                                    clientSaleId = statement.getText(clientSaleIdIndex),
                                    shopId = statement.getText(shopIdIndex),
                                    receiptNumber = statement.getText(receiptNumberIndex),
                                    subtotal = statement.getDouble(subtotalIndex),
                                    subtotalPaise = if (statement.isNull(subtotalPaiseIndex)) null else statement.getLong(subtotalPaiseIndex),
                                    taxAmount = statement.getDouble(taxAmountIndex),
                                    taxAmountPaise = if (statement.isNull(taxAmountPaiseIndex)) null else statement.getLong(taxAmountPaiseIndex),
                                    discountAmount = statement.getDouble(discountAmountIndex),
                                    discountAmountPaise = if (statement.isNull(discountAmountPaiseIndex)) null else statement.getLong(discountAmountPaiseIndex),
                                    deliveryChargeAmount = statement.getDouble(deliveryChargeAmountIndex),
                                    deliveryChargeAmountPaise = if (statement.isNull(deliveryChargeAmountPaiseIndex)) null else statement.getLong(deliveryChargeAmountPaiseIndex),
                                    packingChargeAmount = statement.getDouble(packingChargeAmountIndex),
                                    packingChargeAmountPaise = if (statement.isNull(packingChargeAmountPaiseIndex)) null else statement.getLong(packingChargeAmountPaiseIndex),
                                    totalAmount = statement.getDouble(totalAmountIndex),
                                    totalAmountPaise = if (statement.isNull(totalAmountPaiseIndex)) null else statement.getLong(totalAmountPaiseIndex),
                                    paymentMode = statement.getText(paymentModeIndex),
                                    customerId = statement.isNull(customerIdIndex).let { if (it) null else statement.getText(customerIdIndex) },
                                    paymentStatus = statement.getText(paymentStatusIndex),
                                    cashierId = statement.getText(cashierIdIndex),
                                    createdAt = statement.getLong(createdAtIndex),
                                    syncStatus = statement.getText(syncStatusIndex),
                                    note = if (statement.isNull(noteIndex)) null else statement.getText(noteIndex),
                                    orderType = statement.getText(orderTypeIndex),
                                    tableId = if (statement.isNull(tableIdIndex)) null else statement.getText(tableIdIndex),
                                    kitchenTicketId = if (statement.isNull(kitchenTicketIdIndex)) null else statement.getText(kitchenTicketIdIndex),
                                    terminalType = statement.getText(terminalTypeIndex),
                                    status = statement.getText(statusIndex),
                                    cashReceivedAmount = if (statement.isNull(cashReceivedAmountIndex)) null else statement.getDouble(cashReceivedAmountIndex),
                                    changeReturnedAmount = if (statement.isNull(changeReturnedAmountIndex)) null else statement.getDouble(changeReturnedAmountIndex),
                                    billedByStaffName = if (statement.isNull(billedByStaffNameIndex)) null else statement.getText(billedByStaffNameIndex)
                                )
                            )
                        }
                    }
                }
            }
            else -> {
                // Here shopId holds the SQL text, customerId the status and limit the number of entity types.
                val status = customerId!!
                // The cast checks only that operand is a List. Each element's type is checked when
                // it is bound as text, and a non-String element throws there.
                val entityTypes = operand as List<String>
                // The SQL text is prepared as given, so it must use exactly the slots bound below:
                // slot 1 for the status, one slot per entity type, then one final slot.
                connection.prepare(shopId).use { statement ->
                    statement.bindText(1, status)
                    // Entity types fill slots 2 through n+1 in list order, because slot 1 already
                    // holds the status.
                    entityTypes.forEachIndexed { index, entityType -> statement.bindText(index + 2, entityType) }
                    // limit must equal the list size so that the fixed value 100 goes into the
                    // slot right after the types. Example: three entity types take slots 2, 3 and
                    // 4, and limit 3 puts 100 in slot 5.
                    statement.bindLong(limit + 2, 100)

                    // The query must return these thirteen columns by name, or
                    // getColumnIndexOrThrow throws before any row is read.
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

                    // Each row becomes one SyncQueueEntity. errorMessage, lastAttemptAt and
                    // syncedAt stay null when their column is NULL, and retryCount is read as a
                    // Long and narrowed to Int. No rows give an empty list.
                    buildList {
                        while (statement.step()) {
                            add(
                                SyncQueueEntity(
                                    id = statement.getText(idIndex),
                                    entityType = statement.getText(entityTypeIndex),
                                    entityId = statement.getText(entityIdIndex),
                                    operation = statement.getText(operationIndex),
                                    shopId = statement.getText(shopIdIndex),
                                    idempotencyKey = statement.getText(idempotencyKeyIndex),
                                    status = statement.getText(statusIndex),
                                    retryCount = statement.getLong(retryCountIndex).toInt(),
                                    errorMessage = if (statement.isNull(errorMessageIndex)) null else statement.getText(errorMessageIndex),
                                    createdAt = statement.getLong(createdAtIndex),
                                    updatedAt = statement.getLong(updatedAtIndex),
                                    lastAttemptAt = if (statement.isNull(lastAttemptAtIndex)) null else statement.getLong(lastAttemptAtIndex),
                                    syncedAt = if (statement.isNull(syncedAtIndex)) null else statement.getLong(syncedAtIndex)
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
