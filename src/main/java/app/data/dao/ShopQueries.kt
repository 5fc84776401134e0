/*
 * Runs one of the two-argument DAO statements on a Room connection, the kind picking which; the
 * DAOs hand instances to Room's runner as the block that receives the connection. Room's merged
 * query class for these statements was not part of the recovered sources: each statement is
 * written from the DAO method that passes its kind, its arguments and the tables it names. The
 * row readers at the end map result rows to entities by column name, as Room's generated code
 * does.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

/**
 * [first] is bound to placeholder 1 and [second] to the following ones, in the order each
 * statement names them. Writes return Unit, counts an Int, sums a Double, single reads an entity
 * or null and the rest a list.
 */
class ShopQueries(val first: String, val second: String?, val kind: Int) : (Any?) -> Any? {

    /**
     * Room hands the block an untyped connection, so it is cast first; anything other than a
     * SQLiteConnection throws ClassCastException before any SQL runs. The when picks one statement
     * by kind, and every kind not listed, such as 26 or the 29 that observePaymentsForSale passes,
     * falls through to the else branch.
     */
    override fun invoke(connection: Any?): Any? {
        val c = connection as SQLiteConnection
        return when (kind) {
            // COUNT(*) always yields exactly one row, so the result is the number of categories
            // that share both the shop and the id.
            0 -> c.count("SELECT COUNT(*) FROM categories WHERE shopId = ? AND id = ?", first, second)
            // LIMIT 1 stops at the first match, and firstOrNull turns an empty list into null when
            // no category matches.
            1 -> c.rows("SELECT * FROM categories WHERE shopId = ? AND id = ? LIMIT 1", first, second) { it.category() }.firstOrNull()
            2 -> c.write("DELETE FROM categories WHERE shopId = ? AND id = ?", first, second)
            // COLLATE NOCASE applies to the name comparison only, so a search for "tea" also finds
            // "Tea" (SQLite folds ASCII letters only).
            3 -> c.rows("SELECT * FROM categories WHERE shopId = ? AND name = ? COLLATE NOCASE LIMIT 1", first, second) { it.category() }.firstOrNull()
            // SUM over no rows gives NULL, and COALESCE turns that into 0, so a sale with no
            // PAYMENT entries sums to 0.0.
            4 -> c.sum("SELECT COALESCE(SUM(amount), 0) FROM customer_ledger_entries WHERE shopId = ? AND saleId = ? AND entryType = 'PAYMENT'", first, second)
            // Same balance as kind 9 but narrowed to one sale: a CREDIT of 500 and a PAYMENT of
            // 200 give 300.0, and any other entryType adds 0.
            5 -> c.sum("SELECT COALESCE(SUM(CASE WHEN entryType = 'CREDIT' THEN amount WHEN entryType = 'PAYMENT' THEN -amount ELSE 0 END), 0) FROM customer_ledger_entries WHERE shopId = ? AND saleId = ?", first, second)
            // Kinds 6 and 7 differ only in sort direction: newest first here, oldest first in kind
            // 7.
            6 -> c.rows("SELECT * FROM customer_ledger_entries WHERE shopId = ? AND customerId = ? ORDER BY createdAt DESC", first, second) { it.ledgerEntry() }
            7 -> c.rows("SELECT * FROM customer_ledger_entries WHERE shopId = ? AND customerId = ? ORDER BY createdAt ASC", first, second) { it.ledgerEntry() }
            // Newest entry only; with no tie-breaker, entries sharing a createdAt come back in
            // whatever order SQLite yields.
            8 -> c.rows("SELECT * FROM customer_ledger_entries WHERE shopId = ? AND customerId = ? ORDER BY createdAt DESC LIMIT 1", first, second) { it.ledgerEntry() }.firstOrNull()
            // Credits raise what the customer owes and payments lower it.
            9 -> c.sum("SELECT COALESCE(SUM(CASE WHEN entryType = 'CREDIT' THEN amount WHEN entryType = 'PAYMENT' THEN -amount ELSE 0 END), 0) FROM customer_ledger_entries WHERE shopId = ? AND customerId = ?", first, second)
            10 -> c.write("DELETE FROM expenses WHERE shopId = ? AND id = ?", first, second)
            // A null status lists every job of the shop.
            11 -> c.rows("SELECT * FROM print_jobs WHERE shopId = ? AND (? IS NULL OR status = ?) ORDER BY createdAt ASC", first, second, second) { it.printJob() }
            // Products ranked by how many sale lines name them; a null product id keeps them all.
            12 -> c.rows("SELECT p.* FROM products p LEFT JOIN sale_items si ON si.shopId = p.shopId AND si.productId = p.id WHERE p.shopId = ? AND (? IS NULL OR p.id = ?) GROUP BY p.id ORDER BY COUNT(si.id) DESC, p.name ASC", first, second, second) { it.product() }
            // The inner joins keep only products with at least one sale line in a sale of that
            // customer, and DISTINCT collapses repeat purchases to one row.
            13 -> c.rows("SELECT DISTINCT p.* FROM products p JOIN sale_items si ON si.shopId = p.shopId AND si.productId = p.id JOIN sales s ON s.id = si.saleId WHERE p.shopId = ? AND s.customerId = ? ORDER BY p.name ASC", first, second) { it.product() }
            14 -> c.rows("SELECT * FROM products WHERE shopId = ? AND barcode = ? LIMIT 1", first, second) { it.product() }.firstOrNull()
            // Bound in the order second, first: the status fills the SET placeholder and the shop
            // id the WHERE one, so ShopQueries("shop1", "SYNCED", 15) marks every product of shop1
            // SYNCED.
            15 -> c.write("UPDATE products SET syncStatus = ? WHERE shopId = ?", second, first)
            // The customer is found by phone through the customers join, so products bought by
            // every customer with that phone are included.
            16 -> c.rows("SELECT DISTINCT p.* FROM products p JOIN sale_items si ON si.shopId = p.shopId AND si.productId = p.id JOIN sales s ON s.id = si.saleId JOIN customers cu ON cu.id = s.customerId WHERE p.shopId = ? AND cu.phone = ? ORDER BY p.name ASC", first, second) { it.product() }
            // The search text is bound three times and wrapped in % on both sides, so "12" matches
            // anywhere in the supplier name, purchase number or invoice number; a NULL
            // invoiceNumber only fails its own test.
            17 -> c.rows("SELECT * FROM purchases WHERE shopId = ? AND (supplierName LIKE '%' || ? || '%' OR purchaseNumber LIKE '%' || ? || '%' OR invoiceNumber LIKE '%' || ? || '%') ORDER BY purchaseDate DESC", first, second, second, second) { it.purchase() }
            // Here the purchase id comes first and the shop id second.
            18 -> c.rows("SELECT * FROM purchases WHERE id = ? AND shopId = ? LIMIT 1", first, second) { it.purchase() }.firstOrNull()
            19 -> c.rows("SELECT * FROM sales WHERE shopId = ? AND status = ? ORDER BY createdAt DESC", first, second) { it.sale() }
            20 -> c.rows("SELECT * FROM sale_items WHERE shopId = ? AND productName = ?", first, second) { it.saleItem() }
            21 -> c.rows("SELECT * FROM sales WHERE shopId = ? AND id = ? LIMIT 1", first, second) { it.sale() }.firstOrNull()
            // Puts the sale back in the upload queue's view of pending rows.
            22 -> c.write("UPDATE sales SET syncStatus = 'PENDING' WHERE shopId = ? AND id = ?", first, second)
            23 -> c.write("DELETE FROM sales WHERE shopId = ? AND id = ?", first, second)
            // Purchase lines go before their purchase, and both deletes run on the same
            // connection, so they share the caller's transaction.
            24 -> {
                c.write("DELETE FROM purchase_items WHERE shopId = ? AND purchaseId = ?", first, second)
                c.write("DELETE FROM purchases WHERE shopId = ? AND id = ?", first, second)
            }
            25 -> c.count("SELECT COUNT(*) FROM products WHERE shopId = ? AND category = ?", first, second)
            // SalePaymentDao.deleteBySale passes this kind.
            27 -> c.write("DELETE FROM sale_payments WHERE shopId = ? AND saleId = ?", first, second)
            // getLatestForSale passes this kind: newest payment first, cut to one row, with null
            // when the sale has no payments.
            28 -> c.rows("SELECT * FROM sale_payments WHERE shopId = ? AND saleId = ? ORDER BY createdAt DESC LIMIT 1", first, second) { it.salePayment() }.firstOrNull()
            else -> c.rows("SELECT * FROM sale_payments WHERE shopId = ? AND saleId = ? ORDER BY createdAt ASC", first, second) { it.salePayment() }
        }
    }
}

/** Binds text arguments to placeholders 1, 2, ...; a null binds NULL. */
internal fun SQLiteStatement.bindAll(args: Array<out String?>) {
    // SQLite parameters are 1-based, hence i + 1: args ("s1", null) bind text at 1 and NULL at 2.
    args.forEachIndexed { i, arg -> if (arg == null) bindNull(i + 1) else bindText(i + 1, arg) }
}

/**
 * One step runs the statement, and use closes it even when binding or stepping throws; no row
 * count is returned.
 */
internal fun SQLiteConnection.write(sql: String, vararg args: String?) {
    prepare(sql).use { it.bindAll(args); it.step() }
}

/**
 * The else branch gives 0 when no row comes back, and the first column is read as a Long and
 * narrowed to Int.
 */
internal fun SQLiteConnection.count(sql: String, vararg args: String?): Int =
    prepare(sql).use { it.bindAll(args); if (it.step()) it.getLong(0).toInt() else 0 }

/**
 * Column 0 is read as a Double, so the COALESCE in the SQL decides what an empty match returns.
 */
internal fun SQLiteConnection.sum(sql: String, vararg args: String?): Double =
    prepare(sql).use { it.bindAll(args); if (it.step()) it.getDouble(0) else 0.0 }

/**
 * The same Row object is passed to map for every step, so map has to build its value from the
 * current row before returning, not keep the Row itself.
 */
internal fun <T> SQLiteConnection.rows(sql: String, vararg args: String?, map: (Row) -> T): List<T> =
    prepare(sql).use { statement ->
        statement.bindAll(args)
        // Row is created before the first step; it only resolves a column index when a mapper
        // first asks for that column.
        val row = Row(statement)
        buildList { while (statement.step()) add(map(row)) }
    }

/** Reads the current row by column name; the index of each name is looked up once. */
internal class Row(val statement: SQLiteStatement) {
    /**
     * The cache belongs to one statement, because indexes from another query's columns would be
     * wrong.
     */
    private val indexes = HashMap<String, Int>()
    /**
     * The first request for a name runs getColumnIndexOrThrow and later requests reuse the result,
     * so a missing column throws on its first use.
     */
    private fun index(column: String) = indexes.getOrPut(column) { getColumnIndexOrThrow(statement, column) }
    fun text(column: String): String = statement.getText(index(column))
    /**
     * isNull is checked before reading, so SQL NULL becomes Kotlin null instead of a converted
     * value.
     */
    fun textOrNull(column: String): String? = index(column).let { if (statement.isNull(it)) null else statement.getText(it) }
    fun long(column: String): Long = statement.getLong(index(column))
    fun longOrNull(column: String): Long? = index(column).let { if (statement.isNull(it)) null else statement.getLong(it) }
    fun double(column: String): Double = statement.getDouble(index(column))
    fun doubleOrNull(column: String): Double? = index(column).let { if (statement.isNull(it)) null else statement.getDouble(it) }
    /**
     * Any nonzero value counts as true, so 1 and 2 both read as true and only 0 reads as false.
     */
    fun bool(column: String): Boolean = long(column) != 0L

    /**
     * Values are positional constructor arguments, so their order has to follow the entity's
     * parameter order, while the column names decide which value is read.
     */
    fun category() = CategoryEntity(
        text("id"), text("shopId"), text("name"), textOrNull("imageUrl"), textOrNull("localImagePath"),
        textOrNull("colorHex"), textOrNull("iconName"), long("sortOrder").toInt(), bool("isActive"),
        long("createdAt"), long("updatedAt"), text("syncStatus"),
    )

    fun ledgerEntry() = CustomerLedgerEntity(
        text("id"), text("shopId"), text("customerId"), textOrNull("saleId"), double("amount"),
        text("entryType"), text("note"), long("createdAt"), text("syncStatus"),
    )

    /**
     * The unit column is named measurement_unit here, unlike measurementUnit in products and
     * sale_items.
     */
    fun masterProduct() = MasterProductEntity(
        text("barcode"), text("name"), text("brand"), text("category"), text("measurement_unit"), double("mrp"),
        textOrNull("imageUrl"),
    )

    fun printJob() = PrintJobEntity(
        text("id"), text("shopId"), textOrNull("saleId"), text("jobType"), text("payload"),
        text("printerConnectionType"), text("printerDisplayName"), text("status"), long("attempts").toInt(),
        textOrNull("lastError"), long("createdAt"), long("updatedAt"),
    )

    /**
     * Each nullable paise column goes through longOrNull, so a missing paise amount stays null
     * next to its Double amount.
     */
    fun product() = ProductEntity(
        text("id"), text("shopId"), text("name"), text("sku"), text("barcode"), double("price"),
        longOrNull("pricePaise"), double("purchasePrice"), longOrNull("purchasePricePaise"),
        double("stockQuantity"), text("measurementUnit"), text("imagePath"), text("category"), text("brand"),
        bool("isActive"), long("createdAt"), long("updatedAt"), text("syncStatus"), textOrNull("parentId"),
        bool("hasVariants"), text("variantAxes"), text("variantValues"), textOrNull("variantsJson"),
        textOrNull("modifiersJson"), textOrNull("imageUrl"), text("itemType"),
    )

    /**
     * itemCount is stored as an integer and narrowed to Int for the entity.
     */
    fun purchase() = PurchaseEntity(
        text("id"), text("shopId"), text("purchaseNumber"), text("supplierName"), textOrNull("invoiceNumber"),
        long("purchaseDate"), double("totalAmount"), long("totalAmountPaise"), text("paymentStatus"),
        text("paymentMode"), long("itemCount").toInt(), double("totalQuantity"), text("notes"),
        long("createdAt"), long("updatedAt"), text("syncStatus"),
    )

    /**
     * Every money field pairs a Double amount with a nullable paise Long, and the cash received
     * and change returned fields are nullable Doubles.
     */
    fun sale() = SaleEntity(
        text("id"), text("clientSaleId"), text("shopId"), text("receiptNumber"), double("subtotal"),
        longOrNull("subtotalPaise"), double("taxAmount"), longOrNull("taxAmountPaise"), double("discountAmount"),
        longOrNull("discountAmountPaise"), double("deliveryChargeAmount"), longOrNull("deliveryChargeAmountPaise"),
        double("packingChargeAmount"), longOrNull("packingChargeAmountPaise"), double("totalAmount"),
        longOrNull("totalAmountPaise"), text("paymentMode"), textOrNull("customerId"), text("paymentStatus"),
        text("cashierId"), long("createdAt"), text("syncStatus"), textOrNull("note"), text("orderType"),
        textOrNull("tableId"), textOrNull("kitchenTicketId"), text("terminalType"), text("status"),
        doubleOrNull("cashReceivedAmount"), doubleOrNull("changeReturnedAmount"), textOrNull("billedByStaffName"),
    )

    /**
     * The column set matches what SaleItemDao_Impl reads, and itemStatus is the column its
     * updateStatus writes.
     */
    fun saleItem() = SaleItemEntity(
        text("id"), text("shopId"), text("saleId"), text("productId"), text("productName"), double("quantity"),
        text("measurementUnit"), double("unitPrice"), longOrNull("unitPricePaise"), double("lineTotal"),
        longOrNull("lineTotalPaise"), textOrNull("variantId"), textOrNull("variantName"),
        textOrNull("modifiersJson"), double("unitCost"), longOrNull("unitCostPaise"), text("itemStatus"),
    )

    /**
     * These columns are the eight the SalePaymentDao insert adapter binds, so a payment written by
     * insertAll reads back with the same fields.
     */
    fun salePayment() = SalePaymentEntity(
        text("id"), text("shopId"), text("saleId"), text("method"), double("amount"), longOrNull("amountPaise"),
        long("createdAt"), text("syncStatus"),
    )

    /**
     * retryCount is narrowed to Int, and lastAttemptAt and syncedAt stay null until their columns
     * hold values.
     */
    fun syncQueueEntry() = SyncQueueEntity(
        text("id"), text("entityType"), text("entityId"), text("operation"), text("shopId"),
        text("idempotencyKey"), text("status"), long("retryCount").toInt(), textOrNull("errorMessage"),
        long("createdAt"), long("updatedAt"), longOrNull("lastAttemptAt"), longOrNull("syncedAt"),
    )
}
