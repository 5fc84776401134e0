/*
 * Runs one of two actions, chosen by which constructor built the object, on the argument passed to
 * invoke. Mode 0 takes a SqlConnection, prepares sql, binds each id in order and reads every row
 * into a PurchaseItemEntity. findItemsForPurchases hands this mode to the transaction helper. Mode
 * 1 edits a JSONObject whose entries map an id to a product and source.
 */
package app.data.dao

import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import androidx.sqlite.SQLiteConnection as SqlConnection
import org.json.JSONObject
import app.sqlite.util.StatementColumns

class PurchaseItemsQuery private constructor(val mode: Int, val ids: List<String>, val sql: String) : (Any?) -> Any? {
    /**
     * The public constructors differ only in argument order: (sql, ids) selects mode 0 and (ids,
     * sql) selects mode 1.
     */
    constructor(sql: String, ids: List<String>) : this(0, ids, sql)
    constructor(ids: List<String>, sql: String) : this(1, ids, sql)

    override fun invoke(p0: Any?): Any {
        when (mode) {
            0 -> {
                val conn = p0 as SqlConnection
                val stmt = conn.prepare(sql)
                val result = ArrayList<PurchaseItemEntity>()
                try {
                    // Parameter indexes start at 1, so with ids [a, b] a binds to placeholder 1
                    // and b to 2. The sql must hold exactly ids.size placeholders.
                    var idx = 1
                    ids.forEach { id ->
                        stmt.bindText(idx, id)
                        idx++
                    }
                    // Column positions are looked up by name once, before the row loop, and reused
                    // for every row.
                    val columnIndexOrThrow = StatementColumns.columnIndex(stmt, "id")
                    val columnIndexOrThrow2 = StatementColumns.columnIndex(stmt, "purchaseId")
                    val columnIndexOrThrow3 = StatementColumns.columnIndex(stmt, "shopId")
                    val columnIndexOrThrow4 = StatementColumns.columnIndex(stmt, "productId")
                    val columnIndexOrThrow5 = StatementColumns.columnIndex(stmt, "productName")
                    val columnIndexOrThrow6 = StatementColumns.columnIndex(stmt, "barcode")
                    val columnIndexOrThrow7 = StatementColumns.columnIndex(stmt, "quantity")
                    val columnIndexOrThrow8 = StatementColumns.columnIndex(stmt, "unitCost")
                    val columnIndexOrThrow9 = StatementColumns.columnIndex(stmt, "unitCostPaise")
                    val columnIndexOrThrow10 = StatementColumns.columnIndex(stmt, "totalCost")
                    val columnIndexOrThrow11 = StatementColumns.columnIndex(stmt, "totalCostPaise")
                    val columnIndexOrThrow12 = StatementColumns.columnIndex(stmt, "createdAt")
                    while (stmt.step()) {
                        val id = stmt.getText(columnIndexOrThrow)
                        val pId = stmt.getText(columnIndexOrThrow2)
                        val sId = stmt.getText(columnIndexOrThrow3)
                        val prId = stmt.getText(columnIndexOrThrow4)
                        val prName = stmt.getText(columnIndexOrThrow5)
                        // barcode is the only column read as nullable; the other text columns are
                        // read directly.
                        val bc = if (stmt.isNull(columnIndexOrThrow6)) null else stmt.getText(columnIndexOrThrow6)
                        val qty = stmt.getDouble(columnIndexOrThrow7)
                        val cost = stmt.getDouble(columnIndexOrThrow8)
                        // Each cost is read both as a double and as a whole number of paise, and
                        // both values go into the entity.
                        val costPaise = stmt.getLong(columnIndexOrThrow9)
                        val total = stmt.getDouble(columnIndexOrThrow10)
                        val totalPaise = stmt.getLong(columnIndexOrThrow11)
                        val createdAt = stmt.getLong(columnIndexOrThrow12)
                        result.add(PurchaseItemEntity(id, pId, sId, prId, prName, bc, qty, cost, costPaise, total, totalPaise, createdAt))
                    }
                } finally {
                    // Closing in finally releases the statement even when binding or reading
                    // throws; in that case no list is returned.
                    stmt.close()
                }
                return result
            }
            else -> {
                // Here sql holds the product id: manual aliases of that product are replaced by the given ids
                val json = p0 as JSONObject
                // Keys are copied into a list first so that removing entries does not happen while
                // the JSONObject's own key iterator is in use.
                val keys = ArrayList<String>()
                val it = json.keys()
                while (it.hasNext()) {
                    keys.add(it.next())
                }
                val iterator = keys.iterator()
                while (iterator.hasNext()) {
                    val name = iterator.next()
                    val obj = json.optJSONObject(name)
                    // An entry is removed only if it is an object whose productId equals sql and
                    // whose source is "manual". With sql = P1, {a:{P1,manual}, b:{P1,scan}} keeps
                    // only b.
                    if (obj != null && obj.optString("productId") == sql && obj.optString("source") == "manual") {
                        json.remove(name)
                    }
                }
                // Each given id becomes a manual entry for the product, replacing any existing
                // entry under that id. With an empty ids list the call only removes entries.
                ids.forEach { id ->
                    val entry = JSONObject()
                    entry.put("productId", sql)
                    entry.put("source", "manual")
                    json.put(id, entry)
                }
                return Unit
            }
        }
    }
}
