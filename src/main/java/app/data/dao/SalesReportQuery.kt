/*
 * Builds sales, payment, expense and sync-queue figures for one shop over a time window, running
 * one SQL statement against a SqlConnection. Each instance carries a shop id, inclusive start and
 * end times and a selector, and invoke() picks the statement from that selector, binds the values,
 * steps through the rows and maps them into numbers, model lists or a ProfitCoverage. Most sales
 * statements use the same filter: the shop, sale status COMPLETED, payment status not REFUNDED or
 * CANCELLED, and createdAt inside the window. That shared filter lets totals, counts, breakdowns
 * and profit figures from separate calls be set side by side. The secondary constructor reuses the
 * same three fields to mark a sync queue entry as synced.
 */
package app.data.dao

import com.oblelin.datafleepos.data.local.entity.SaleEntity
import app.sqlite.util.StatementColumns
import app.model.DailySalesTotal
import app.model.HourlySalesTotal
import app.model.PaymentBreakdown
import app.model.ProfitCoverage
import app.model.TopSellingItem
import androidx.sqlite.SQLiteConnection as SqlConnection

/**
 * Holds the values one statement needs and runs that statement when invoked with a connection.
 * startTime and endTime bound createdAt with SQL BETWEEN, so both ends are included. The day and
 * hour statements divide createdAt by 1000, so the timestamps are in milliseconds. The instance
 * keeps no state between calls, and every statement is prepared and closed inside a single
 * invoke().
 */
class SalesReportQuery(
    val shopId: String,
    val startTime: Long,
    val endTime: Long,
    // Selects which statement invoke() runs; any value above 14 marks a sync queue entry as synced.
    val queryKind: Int
) : (SqlConnection) -> Any? {
    /**
     * Marks a sync queue entry as synced: [shopId] carries the entry id, [startTime] the sync time
     * and [endTime] the updatedAt value the entry must still have.
     */
    constructor(startTime: Long, shopId: String, endTime: Long) : this(shopId, startTime, endTime, 15)

    /**
     * The result type depends on queryKind, so the caller must cast it to match. Kinds 0, 1, 2, 8,
     * 13 and 14 return a Double. Kind 9 returns an Int and kind 10 returns a ProfitCoverage. Kinds
     * 3, 4, 5, 6, 7, 11 and 12 return lists. Any kind above 14 returns the result of
     * StatementColumns.changes after the sync update. Every branch closes its statement in
     * finally, so the statement is released even when binding or reading throws.
     */
    override fun invoke(connection: SqlConnection): Any? {
        return when (queryKind) {
            0 -> {
        // Sums expense amounts paid from the CASH source within the window. Unlike the sales
        // statements, it filters only on shop, source and createdAt.
        val statement = connection.prepare("SELECT COALESCE(SUM(amount), 0.0) FROM expenses WHERE shopId = ? AND paymentSource = 'CASH' AND createdAt BETWEEN ? AND ?")
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            // An aggregate with no GROUP BY always yields exactly one row, and COALESCE turns the
            // sum over an empty set into 0.0. The 0.0 branch is only a fallback.
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            // Sums item quantities over every line of qualifying sales. The join matches on both
            // sale id and shopId, so a line never counts toward a sale of another shop.
            1 -> {
        val statement = connection.prepare("""
        SELECT COALESCE(SUM(sale_items.quantity), 0.0)
        FROM sale_items
        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId
        WHERE sales.shopId = ? AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND sales.status = 'COMPLETED' AND sales.createdAt BETWEEN ? AND ?
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            // Runs the same statement with the same bindings as kind 1, so it returns the same
            // value.
            2 -> {
        val statement = connection.prepare("""
        SELECT COALESCE(SUM(sale_items.quantity), 0.0)
        FROM sale_items
        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId
        WHERE sales.shopId = ? AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND sales.status = 'COMPLETED' AND sales.createdAt BETWEEN ? AND ?
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            // Lists recorded payment amounts grouped by payment method. It covers only SPLIT
            // sales, and PAY_LATER or PENDING sales whose status is PAID or PARTIAL, because those
            // sales carry their money in sale_payments rows. Kind 11 reports what remains of those
            // sales and all the others.
            3 -> {
        val statement = connection.prepare("""
        SELECT p.method AS paymentMode, COALESCE(SUM(p.amount), 0) AS totalAmount
        FROM sale_payments p
        INNER JOIN sales s ON s.id = p.saleId AND s.shopId = p.shopId
        WHERE s.shopId = ? AND s.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND s.status = 'COMPLETED' AND s.createdAt BETWEEN ? AND ?
          AND (s.paymentMode = 'SPLIT' OR (s.paymentMode IN ('PAY_LATER', 'PENDING') AND s.paymentStatus IN ('PAID', 'PARTIAL')))
        GROUP BY p.method
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            // Builds one PaymentBreakdown per method that had payments. The list is empty when no
            // sale matches.
            mutableListOf<PaymentBreakdown>().apply {
            while (statement.step()) {
            add(PaymentBreakdown(
                paymentMode = statement.getText(0),
                totalAmount = statement.getDouble(1)
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            // Ranks products by revenue, with at most 50 rows. COUNT(DISTINCT sales.id) counts a
            // sale once even if it holds several lines of the same product. Grouping on both
            // productId and productName means a product sold under two names gives two rows.
            4 -> {
        val statement = connection.prepare("""
        SELECT sale_items.productId AS productId,
               sale_items.productName AS productName,
               COALESCE(SUM(sale_items.quantity), 0) AS totalQuantity,
               COALESCE(SUM(sale_items.lineTotal), 0.0) AS totalRevenue,
               COUNT(DISTINCT sales.id) AS transactionCount
        FROM sale_items
        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId
        WHERE sales.shopId = ? AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND sales.status = 'COMPLETED' AND sales.createdAt BETWEEN ? AND ?
        GROUP BY sale_items.productId, sale_items.productName
        ORDER BY totalRevenue DESC
        LIMIT ?
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            // Binds the fourth placeholder, the LIMIT, so kind 4 returns at most 50 products.
            statement.bindLong(4, 50)
            mutableListOf<TopSellingItem>().apply {
            while (statement.step()) {
            add(TopSellingItem(
                productId = statement.getText(0),
                productName = statement.getText(1),
                totalQuantity = statement.getDouble(2),
                totalRevenue = statement.getDouble(3),
                transactionCount = statement.getLong(4).toInt()
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            // Ranks products by total quantity rather than revenue and returns at most four rows,
            // because the LIMIT is bound to 4 below. Otherwise it matches kind 4.
            5 -> {
        val statement = connection.prepare("""
        SELECT sale_items.productId AS productId,
               sale_items.productName AS productName,
               COALESCE(SUM(sale_items.quantity), 0) AS totalQuantity,
               COALESCE(SUM(sale_items.lineTotal), 0.0) AS totalRevenue,
               COUNT(DISTINCT sales.id) AS transactionCount
        FROM sale_items
        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId
        WHERE sales.shopId = ? AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND sales.status = 'COMPLETED' AND sales.createdAt BETWEEN ? AND ?
        GROUP BY sale_items.productId, sale_items.productName
        ORDER BY totalQuantity DESC
        LIMIT ?
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            statement.bindLong(4, 4)
            mutableListOf<TopSellingItem>().apply {
            while (statement.step()) {
            add(TopSellingItem(
                productId = statement.getText(0),
                productName = statement.getText(1),
                totalQuantity = statement.getDouble(2),
                totalRevenue = statement.getDouble(3),
                transactionCount = statement.getLong(4).toInt()
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            6 -> {
        // Loads every column of each qualifying sale, oldest first, for mapping into SaleEntity.
        val statement = connection.prepare("SELECT * FROM sales WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED' AND createdAt BETWEEN ? AND ? ORDER BY createdAt ASC")
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            // Column positions are looked up by name once, before the row loop. The mapping below
            // therefore keeps working whatever order SELECT * returns the columns in, and each row
            // reuses these indexes.
            val idIdx = StatementColumns.columnIndex(statement, "id")
            val clientSaleIdIdx = StatementColumns.columnIndex(statement, "clientSaleId")
            val shopIdIdx = StatementColumns.columnIndex(statement, "shopId")
            val receiptNumberIdx = StatementColumns.columnIndex(statement, "receiptNumber")
            val subtotalIdx = StatementColumns.columnIndex(statement, "subtotal")
            val subtotalPaiseIdx = StatementColumns.columnIndex(statement, "subtotalPaise")
            val taxAmountIdx = StatementColumns.columnIndex(statement, "taxAmount")
            val taxAmountPaiseIdx = StatementColumns.columnIndex(statement, "taxAmountPaise")
            val discountAmountIdx = StatementColumns.columnIndex(statement, "discountAmount")
            val discountAmountPaiseIdx = StatementColumns.columnIndex(statement, "discountAmountPaise")
            val deliveryChargeIdx = StatementColumns.columnIndex(statement, "deliveryChargeAmount")
            val deliveryChargePaiseIdx = StatementColumns.columnIndex(statement, "deliveryChargeAmountPaise")
            val packingChargeIdx = StatementColumns.columnIndex(statement, "packingChargeAmount")
            val packingChargePaiseIdx = StatementColumns.columnIndex(statement, "packingChargeAmountPaise")
            val totalAmountIdx = StatementColumns.columnIndex(statement, "totalAmount")
            val totalAmountPaiseIdx = StatementColumns.columnIndex(statement, "totalAmountPaise")
            val paymentModeIdx = StatementColumns.columnIndex(statement, "paymentMode")
            val customerIdIdx = StatementColumns.columnIndex(statement, "customerId")
            val paymentStatusIdx = StatementColumns.columnIndex(statement, "paymentStatus")
            val cashierIdIdx = StatementColumns.columnIndex(statement, "cashierId")
            val createdAtIdx = StatementColumns.columnIndex(statement, "createdAt")
            val syncStatusIdx = StatementColumns.columnIndex(statement, "syncStatus")
            val noteIdx = StatementColumns.columnIndex(statement, "note")
            val orderTypeIdx = StatementColumns.columnIndex(statement, "orderType")
            val tableIdIdx = StatementColumns.columnIndex(statement, "tableId")
            val kitchenTicketIdIdx = StatementColumns.columnIndex(statement, "kitchenTicketId")
            val terminalTypeIdx = StatementColumns.columnIndex(statement, "terminalType")
            val statusIdx = StatementColumns.columnIndex(statement, "status")
            val cashReceivedIdx = StatementColumns.columnIndex(statement, "cashReceivedAmount")
            val changeReturnedIdx = StatementColumns.columnIndex(statement, "changeReturnedAmount")
            val billedByStaffNameIdx = StatementColumns.columnIndex(statement, "billedByStaffName")
            // Nullable columns are checked with isNull first, so SQL NULL becomes Kotlin null
            // instead of being read through getLong, getDouble or getText. Columns without that
            // check are read as non-null values.
            mutableListOf<SaleEntity>().apply {
                while (statement.step()) {
                    add(SaleEntity(id = statement.getText(idIdx),
                        clientSaleId = statement.getText(clientSaleIdIdx),
                        shopId = statement.getText(shopIdIdx),
                        receiptNumber = statement.getText(receiptNumberIdx),
                        subtotal = statement.getDouble(subtotalIdx),
                        subtotalPaise = if (statement.isNull(subtotalPaiseIdx)) null else statement.getLong(subtotalPaiseIdx),
                        taxAmount = statement.getDouble(taxAmountIdx),
                        taxAmountPaise = if (statement.isNull(taxAmountPaiseIdx)) null else statement.getLong(taxAmountPaiseIdx),
                        discountAmount = statement.getDouble(discountAmountIdx),
                        discountAmountPaise = if (statement.isNull(discountAmountPaiseIdx)) null else statement.getLong(discountAmountPaiseIdx),
                        deliveryChargeAmount = statement.getDouble(deliveryChargeIdx),
                        deliveryChargeAmountPaise = if (statement.isNull(deliveryChargePaiseIdx)) null else statement.getLong(deliveryChargePaiseIdx),
                        packingChargeAmount = statement.getDouble(packingChargeIdx),
                        packingChargeAmountPaise = if (statement.isNull(packingChargePaiseIdx)) null else statement.getLong(packingChargePaiseIdx),
                        totalAmount = statement.getDouble(totalAmountIdx),
                        totalAmountPaise = if (statement.isNull(totalAmountPaiseIdx)) null else statement.getLong(totalAmountPaiseIdx),
                        paymentMode = statement.getText(paymentModeIdx),
                        customerId = if (statement.isNull(customerIdIdx)) null else statement.getText(customerIdIdx),
                        paymentStatus = statement.getText(paymentStatusIdx),
                        cashierId = statement.getText(cashierIdIdx),
                        createdAt = statement.getLong(createdAtIdx),
                        syncStatus = statement.getText(syncStatusIdx),
                        note = if (statement.isNull(noteIdx)) null else statement.getText(noteIdx),
                        orderType = statement.getText(orderTypeIdx),
                        tableId = if (statement.isNull(tableIdIdx)) null else statement.getText(tableIdIdx),
                        kitchenTicketId = if (statement.isNull(kitchenTicketIdIdx)) null else statement.getText(kitchenTicketIdIdx),
                        terminalType = statement.getText(terminalTypeIdx),
                        status = statement.getText(statusIdx),
                        cashReceivedAmount = if (statement.isNull(cashReceivedIdx)) null else statement.getDouble(cashReceivedIdx),
                        changeReturnedAmount = if (statement.isNull(changeReturnedIdx)) null else statement.getDouble(changeReturnedIdx),
                        billedByStaffName = if (statement.isNull(billedByStaffNameIdx)) null else statement.getText(billedByStaffNameIdx)
                    ))
                }
            }
        } finally {
            statement.close()
        }
            }
            // Groups sales by calendar day. createdAt is divided by 1000 to get seconds for
            // 'unixepoch', and 'localtime' makes day boundaries follow the device's time zone. For
            // example, three sales on the same local day give one row with saleCount 3 and their
            // totals summed. Days with no sales give no row, and the newest day comes first
            // because the key is sorted as text in year-month-day order.
            7 -> {
        val statement = connection.prepare("""
        SELECT strftime('%Y-%m-%d', createdAt / 1000, 'unixepoch', 'localtime') AS dayKey,
               COUNT(*) AS saleCount,
               COALESCE(SUM(totalAmount), 0) AS totalAmount
        FROM sales
        WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED' AND createdAt BETWEEN ? AND ?
        GROUP BY dayKey
        ORDER BY dayKey DESC
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            mutableListOf<DailySalesTotal>().apply {
            while (statement.step()) {
            add(DailySalesTotal(
                dayKey = statement.getText(0),
                saleCount = statement.getLong(1).toInt(),
                totalAmount = statement.getDouble(2)
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            // Sums totalAmount over qualifying sales, returning 0.0 when none match.
            8 -> {
        val statement = connection.prepare("SELECT COALESCE(SUM(totalAmount), 0) FROM sales WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED' AND createdAt BETWEEN ? AND ?")
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            // Counts qualifying sales and narrows SQLite's 64-bit count to Int.
            9 -> {
        val statement = connection.prepare("SELECT COUNT(*) FROM sales WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED' AND createdAt BETWEEN ? AND ?")
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            if (!statement.step()) {
                0
            } else {
                statement.getLong(0).toInt()
            }
        } finally {
            statement.close()
        }
            }
            // Computes profit and coverage figures in one row. A line's unit cost is unitCost, or
            // else the product's purchasePrice, and NULLIF makes a zero count as missing. Example:
            // lineTotal 50, quantity 2, unitCost 0, purchasePrice 15 gives cost 30 and profit 20.
            // A line with neither cost adds nothing to profit or pricedRevenue but still counts in
            // totalRevenue and totalItemCount. The LEFT JOIN keeps lines whose product row is
            // absent.
            10 -> {
        val statement = connection.prepare("""
        SELECT
            COALESCE(SUM(
                CASE WHEN COALESCE(NULLIF(sale_items.unitCost, 0.0), NULLIF(products.purchasePrice, 0.0)) IS NOT NULL
                     THEN sale_items.lineTotal - (COALESCE(NULLIF(sale_items.unitCost, 0.0), NULLIF(products.purchasePrice, 0.0)) * sale_items.quantity)
                     ELSE 0.0 END
            ), 0.0) AS pricedGrossProfit,
            COALESCE(SUM(
                CASE WHEN COALESCE(NULLIF(sale_items.unitCost, 0.0), NULLIF(products.purchasePrice, 0.0)) IS NOT NULL
                     THEN sale_items.lineTotal ELSE 0.0 END
            ), 0.0) AS pricedRevenue,
            COALESCE(SUM(sale_items.lineTotal), 0.0) AS totalRevenue,
            COALESCE((
                SELECT SUM(sales.discountAmount)
                FROM sales
                WHERE sales.shopId = ?
                  AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED')
                  AND sales.status = 'COMPLETED'
                  AND sales.createdAt BETWEEN ? AND ?
            ), 0.0) AS discountTotal,
            COALESCE((
                SELECT SUM(
                    CASE WHEN sales.taxAmount > 0.0
                          AND sales.totalAmount < (
                              sales.subtotal - sales.discountAmount
                              + COALESCE(sales.deliveryChargeAmount, 0.0)
                              + COALESCE(sales.packingChargeAmount, 0.0)
                              + (sales.taxAmount * 0.5)
                          )
                         THEN sales.taxAmount
                         ELSE 0.0 END
                )
                FROM sales
                WHERE sales.shopId = ?
                  AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED')
                  AND sales.status = 'COMPLETED'
                  AND sales.createdAt BETWEEN ? AND ?
            ), 0.0) AS taxTotal,
            COALESCE(SUM(
                CASE WHEN COALESCE(NULLIF(sale_items.unitCost, 0.0), NULLIF(products.purchasePrice, 0.0)) IS NOT NULL
                     THEN 1 ELSE 0 END
            ), 0) AS pricedItemCount,
            COUNT(*) AS totalItemCount
        FROM sale_items
        INNER JOIN sales ON sales.id = sale_items.saleId AND sales.shopId = sale_items.shopId
        LEFT JOIN products ON products.id = sale_items.productId AND products.shopId = sale_items.shopId
        WHERE sales.shopId = ?
          AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED')
          AND sales.status = 'COMPLETED'
          AND sales.createdAt BETWEEN ? AND ?
        """)
        // Placeholders are numbered in text order. Parameters 1 to 3 feed the discount subquery, 4
        // to 6 the tax subquery and 7 to 9 the outer WHERE. All three receive the same shop and
        // window, so the subtotals cover the same sales as the item sums.
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            statement.bindText(4, shopId)
            statement.bindLong(5, startTime)
            statement.bindLong(6, endTime)
            statement.bindText(7, shopId)
            statement.bindLong(8, startTime)
            statement.bindLong(9, endTime)
            // The aggregate always returns a row, so this error is raised only if step() reports
            // none.
            if (!statement.step()) {
                error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.oblelin.datafleepos.domain.model.ProfitCoverage>.")
            }
            // Reads columns in SELECT order. Tax is counted only for sales whose total falls below
            // subtotal minus discount plus charges plus half the tax. Example: subtotal 100, tax
            // 18 and total 100 is below 109, so 18 is added. A total of 118 is not below 109, so
            // nothing is added.
            ProfitCoverage(
                statement.getDouble(0),
                statement.getDouble(1),
                statement.getDouble(2),
                statement.getDouble(3),
                statement.getDouble(4),
                statement.getLong(5).toInt(),
                statement.getLong(6).toInt()
            )
        } finally {
            statement.close()
        }
            }
            // Gives the amount per payment mode not already covered by kind 3's payment rows.
            // PAY_LATER or PENDING sales now PAID are relabelled SETTLED_LATER. For SPLIT, or
            // settled or partial pay-later sales, the amount is the total minus their recorded
            // payments, floored at zero. A total of 500 with 300 paid gives 200, and 600 paid
            // gives 0. Every other sale contributes its full totalAmount.
            11 -> {
        val statement = connection.prepare("""
        SELECT mode AS paymentMode, COALESCE(SUM(amount), 0) AS totalAmount FROM (
            SELECT CASE
                       WHEN s.paymentMode IN ('PAY_LATER', 'PENDING') AND s.paymentStatus = 'PAID' THEN 'SETTLED_LATER'
                       ELSE s.paymentMode
                   END AS mode,
                   CASE
                       WHEN s.paymentMode = 'SPLIT'
                            OR (s.paymentMode IN ('PAY_LATER', 'PENDING') AND s.paymentStatus IN ('PAID', 'PARTIAL'))
                       THEN MAX(
                           s.totalAmount - COALESCE(
                               (SELECT SUM(p.amount) FROM sale_payments p WHERE p.shopId = s.shopId AND p.saleId = s.id),
                               0
                           ),
                           0
                       )
                       ELSE s.totalAmount
                   END AS amount
            FROM sales s
            WHERE s.shopId = ? AND s.paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND s.status = 'COMPLETED' AND s.createdAt BETWEEN ? AND ?
        )
        GROUP BY mode
        """)
        // Builds one PaymentBreakdown per resulting mode, including SETTLED_LATER. The list is
        // empty when no sale matches.
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            mutableListOf<PaymentBreakdown>().apply {
            while (statement.step()) {
            add(PaymentBreakdown(
                paymentMode = statement.getText(0),
                totalAmount = statement.getDouble(1)
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            12 -> {
        val statement = connection.prepare("""
        SELECT CAST(strftime('%H', createdAt / 1000, 'unixepoch', 'localtime') AS INTEGER) AS hourOfDay,
               COUNT(*) AS saleCount,
               COALESCE(SUM(totalAmount), 0) AS totalAmount
        FROM sales
        WHERE shopId = ? AND paymentStatus NOT IN ('REFUNDED', 'CANCELLED') AND status = 'COMPLETED' AND createdAt BETWEEN ? AND ?
        GROUP BY hourOfDay
        ORDER BY hourOfDay ASC
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            mutableListOf<HourlySalesTotal>().apply {
            while (statement.step()) {
            add(HourlySalesTotal(
                statement.getDouble(2),
                statement.getLong(0).toInt(),
                statement.getLong(1).toInt()
            ))
        }
            }
        } finally {
            statement.close()
        }
            }
            // Sums payments of one method whose own createdAt lies in the window. Each payment
            // must either belong to a completed sale created before startTime, or have no matching
            // sale at all. The LEFT JOIN keeps payments without a sale, and sales.id IS NULL
            // admits them.
            13 -> {
        val statement = connection.prepare("""
        SELECT COALESCE(SUM(sale_payments.amount), 0.0)
        FROM sale_payments
        LEFT JOIN sales ON sales.id = sale_payments.saleId AND sales.shopId = sale_payments.shopId
        WHERE sale_payments.shopId = ?
          AND sale_payments.method = ?
          AND (
            (sales.id IS NOT NULL AND sales.status = 'COMPLETED' AND (
                (? = 'CASH' AND sales.paymentStatus NOT IN ('CANCELLED', 'UNPAID'))
                OR
                (? != 'CASH' AND sales.paymentStatus NOT IN ('REFUNDED', 'CANCELLED', 'UNPAID'))
            ) AND sales.createdAt < ?)
            OR
            (sales.id IS NULL)
          )
          AND sale_payments.createdAt BETWEEN ? AND ?
        """)
        try {
            statement.bindText(1, shopId)
            // The method and both comparison placeholders all receive "CASH". The first
            // sale-status branch therefore holds: payment status not CANCELLED or UNPAID, which
            // admits REFUNDED sales.
            statement.bindText(2, "CASH")
            statement.bindText(3, "CASH")
            statement.bindText(4, "CASH")
            // startTime is bound twice: once as the cutoff that sales must be created before, and
            // once as the start of the payment window.
            statement.bindLong(5, startTime)
            statement.bindLong(6, startTime)
            statement.bindLong(7, endTime)
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            // Sums CASH_REFUND payments recorded within the window on completed sales marked
            // REFUNDED. The window applies to the payment's createdAt, not the sale's, so a refund
            // made now on an older sale still counts.
            14 -> {
        val statement = connection.prepare("""
        SELECT COALESCE(SUM(sale_payments.amount), 0.0)
        FROM sale_payments
        INNER JOIN sales ON sales.id = sale_payments.saleId AND sales.shopId = sale_payments.shopId
        WHERE sale_payments.shopId = ?
          AND sale_payments.method = 'CASH_REFUND'
          AND sales.status = 'COMPLETED'
          AND sales.paymentStatus = 'REFUNDED'
          AND sale_payments.createdAt BETWEEN ? AND ?
        """)
        try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            if (!statement.step()) {
                0.0
            } else {
                statement.getDouble(0)
            }
        } finally {
            statement.close()
        }
            }
            else -> {
        // Marks one sync queue entry as synced, clears its error and sets updatedAt, lastAttemptAt
        // and syncedAt all to startTime. The row is changed only if its updatedAt still equals
        // endTime. If the entry was modified after the caller read it, or the id does not exist,
        // nothing is updated.
        val statement = connection.prepare("UPDATE sync_queue SET status = 'SYNCED', updatedAt = ?, errorMessage = NULL, lastAttemptAt = ?, syncedAt = ? WHERE id = ? AND updatedAt = ?")
        try {
            statement.bindLong(1, startTime)
            statement.bindLong(2, startTime)
            statement.bindLong(3, startTime)
            statement.bindText(4, shopId)
            statement.bindLong(5, endTime)
            // step() runs the UPDATE. It yields no rows, so its return value is not needed.
            statement.step()
            // The value of StatementColumns.changes for this connection becomes the result of
            // invoke(), so the caller can tell whether the guarded update touched the entry.
            StatementColumns.changes(connection)
        } finally {
            statement.close()
        }
            }
        }
    }
}
