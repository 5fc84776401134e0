/*
 * Reports a shop's best-selling products over a time window. Each sale_items row is joined to its
 * sale, the rows are filtered and summed per product, and the results are read into TopSellingItem
 * objects; the statement is closed in finally.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import app.model.TopSellingItem

class TopProductsQuery(
    val shopId: String,
    val startTime: Long,
    val endTime: Long,
    val limit: Int,
) : (SQLiteConnection) -> List<TopSellingItem> {
    override fun invoke(connection: SQLiteConnection): List<TopSellingItem> {
        // Only COMPLETED sales whose paymentStatus is neither REFUNDED nor CANCELLED count.
        // BETWEEN includes both startTime and endTime, and grouping by id and name together splits
        // a product that was sold under two names into two rows.
        val statement = connection.prepare(
            """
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
        """,
        )
        return try {
            statement.bindText(1, shopId)
            statement.bindLong(2, startTime)
            statement.bindLong(3, endTime)
            statement.bindLong(4, limit.toLong())
            val items = ArrayList<TopSellingItem>()
            while (statement.step()) {
                // Column indexes 0 to 4 follow the SELECT list. totalQuantity is read as a double,
                // and transactionCount is read as a Long and narrowed to Int.
                items += TopSellingItem(
                    productId = statement.getText(0),
                    productName = statement.getText(1),
                    totalQuantity = statement.getDouble(2),
                    totalRevenue = statement.getDouble(3),
                    transactionCount = statement.getLong(4).toInt(),
                )
            }
            items
        } finally {
            statement.close()
        }
    }
}
