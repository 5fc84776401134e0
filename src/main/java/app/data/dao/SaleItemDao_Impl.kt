/*
 * Implements SaleItemDao over a RoomDatabase by running hand-prepared SQLite statements against
 * the sale_items table, plus one insert into shop_settings. Each suspend method passes a lambda to
 * Room's performSuspending, whose two flags mark the work as read-only or as a write inside a
 * transaction. observeItems instead builds a Flow with createFlow, which re-runs its query
 * whenever sale_items changes. Every call prepares its own statement, binds parameters by
 * position, steps it and closes it in a finally block, so no statement outlives a call. The four
 * read paths share the same row-to-SaleItemEntity mapping, which looks columns up by name before
 * stepping.
 */
package app.data.dao



import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.flow.Flow

/**
 * The only state is the database handle and the two adapters, all fixed at construction. Methods
 * keep nothing between calls, so the order in which they are called does not matter.
 */
class SaleItemDao_Impl(
    private val database: RoomDatabase,
) : SaleItemDao {
    /**
     * insertAll writes through this adapter and replaceAll through the next one. Both are driven
     * by the same insert call, so any difference between the two methods comes only from the
     * argument each adapter was built with.
     */
    private val __insertAdapterOfSaleItemEntity = EntityInsertAdapter(15)
    private val __upsertAdapterOfSaleItemEntity = EntityInsertAdapter(16)
    /**
     * Runs with read-only false and in-transaction true, so the whole list is written inside one
     * transaction. If the adapter throws partway, Room rolls the transaction back and no rows from
     * this call remain.
     */
    override suspend fun insertAll(items: List<SaleItemEntity>) {
        performSuspending(database, false, true) { _connection ->
            __insertAdapterOfSaleItemEntity.insert(_connection, items)
        }
    }

    /**
     * Sets itemStatus to status on every row whose saleId matches, so all items of one sale move
     * together. A saleId with no rows changes nothing and raises no error.
     */
    override suspend fun updateStatus(saleId: String, status: String) {
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare("UPDATE sale_items \n        SET itemStatus = ? \n        WHERE saleId = ?")
            try {
                // Positions follow the placeholders in the SQL text. The SET value comes before
                // the WHERE value, so status is bound at 1 and saleId at 2; swapping them would
                // write the sale id into itemStatus.
                _stmt.bindText(1, status)
                _stmt.bindText(2, saleId)
                // An UPDATE yields no rows, so a single step runs it to completion and its return
                // value is not needed.
                _stmt.step()
            } finally {
                // Closing in finally releases the statement even when binding or stepping throws,
                // and the exception still reaches the caller.
                _stmt.close()
            }
        }
    }

    /**
     * Same shape as insertAll, with one write transaction per call, but routed through the second
     * adapter. Its behaviour on rows that already exist is whatever that adapter does.
     */
    override suspend fun replaceAll(items: List<SaleItemEntity>) {
        performSuspending(database, false, true) { _connection ->
            __upsertAdapterOfSaleItemEntity.insert(_connection, items)
        }
    }

    /**
     * Read-only and outside a transaction. Returns every item of the sale in whatever order SQLite
     * yields them, since the query has no ORDER BY. An unknown saleId gives an empty list, not
     * null.
     */
    override suspend fun getItemsForSale(saleId: String): List<SaleItemEntity> {
        return performSuspending(database, true, false) { _connection ->
            val _stmt = _connection.prepare("SELECT * FROM sale_items \n           WHERE saleId = ?")
            try {
                _stmt.bindText(1, saleId)
                // Indices are resolved by name once, before the first step, so the mapping does
                // not depend on the column order of SELECT *. A missing column makes
                // getColumnIndexOrThrow throw before any row is read.
                // Columns are read by name, so the mapping does not depend on the column order.
                val row = Row(_stmt)
                val _result = mutableListOf<SaleItemEntity>()
                while (_stmt.step()) _result.add(row.saleItem())
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns a Flow: createFlow runs the query when the Flow is collected and again each time
     * Room reports a write to sale_items, emitting a fresh list each time. The false flag keeps
     * the read out of a transaction. Both shopId and saleId must match, so an item stored under
     * another shop is never emitted, even with the right saleId.
     */
    override fun observeItems(shopId: String, saleId: String): Flow<List<SaleItemEntity>> = createFlow(database, false, arrayOf("sale_items")) { _connection ->
        val _sql: String = """
        |SELECT * FROM sale_items 
        |           WHERE shopId = ? AND saleId = ?
        """.trimMargin()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // The counter walks the placeholders left to right: shopId takes 1, then saleId takes
            // 2, matching the order of the WHERE terms.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, shopId)
            _argIndex++
            _stmt.bindText(_argIndex, saleId)
            // Same by-name lookup as getItemsForSale, repeated on every re-run of the query.
            // Columns are read by name, so the mapping does not depend on the column order.
            val row = Row(_stmt)
            val _result = mutableListOf<SaleItemEntity>()
            while (_stmt.step()) _result.add(row.saleItem())
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Fetches the items of several sales of one shop with a single query whose IN list is sized to
     * saleIds. The SQL is built before entering performSuspending, so the placeholder count is
     * fixed by the list size at call time. An empty list yields IN (), which SQLite accepts and
     * which matches no rows, giving an empty result.
     */
    override suspend fun getItemsBySaleIds(shopId: String, saleIds: List<String>): List<SaleItemEntity> {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM sale_items WHERE shopId = ? AND saleId IN (")
        val _inputSize = saleIds.size
        // For saleIds ["a", "b"], appendPlaceholders adds ?,? and the query ends IN (?,?). That
        // makes three placeholders in all, counting the one for shopId.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // Read-only and outside a transaction, like getItemsForSale.
        return performSuspending(database, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // shopId fills placeholder 1 and the loop fills the rest in list order: with ["a",
                // "b"], a goes to 2 and b goes to 3. The counts agree because the placeholders
                // came from the same list size.
                var _argIndex = 1
                _stmt.bindText(_argIndex, shopId)
                _argIndex++
                for (_item in saleIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // Columns are read by name, so the mapping does not depend on the column order.
                val row = Row(_stmt)
                val _result = mutableListOf<SaleItemEntity>()
                while (_stmt.step()) _result.add(row.saleItem())
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every item row of the sale in one write transaction, whatever shop the rows belong
     * to. A saleId with no rows leaves the table unchanged.
     */
    override suspend fun deleteSaleItems(saleId: String) {
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare("DELETE FROM sale_items WHERE saleId = ?")
            try {
                // Binding before step matters: SQLite treats an unbound parameter as NULL, and
                // saleId = NULL matches nothing.
                _stmt.bindText(1, saleId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one item by its id column within a shop. key is compared with id and shopId must
     * match as well, so the same id under another shop returns null.
     */
    override suspend fun findItemByKey(
        shopId: String,
        key: String,
    ): SaleItemEntity? {
        return performSuspending(database, true, false) { _connection ->
            val _stmt = _connection.prepare("SELECT * FROM sale_items WHERE shopId = ? AND id = ?")
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, shopId)
                _argIndex++
                _stmt.bindText(_argIndex, key)
                // Columns are read by name, so the mapping does not depend on the column order.
                if (_stmt.step()) Row(_stmt).saleItem() else null
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Writes one row into shop_settings, stamping createdAt and updatedAt with the same current
     * Unix time in seconds from SQLite's strftime('%s', 'now'). INSERT OR IGNORE means that a row
     * which would break a uniqueness constraint of the table is skipped without an error, and the
     * existing row keeps its values.
     */
    suspend fun insertItem(
        scope: String,
        key: String,
        extraValue: String,
        primaryValue: String,
    ) {
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare("INSERT OR IGNORE INTO shop_settings (shopId, key, value, category, createdAt, updatedAt)\n        VALUES (?, ?, ?, ?, cast(strftime('%s', 'now') AS INTEGER), cast(strftime('%s', 'now') AS INTEGER))")
            try {
                var _argIndex = 1
                // Binding is positional against the column list: scope goes to shopId, key to key,
                // extraValue to value and primaryValue to category. Reordering the parameters
                // changes which column each value lands in.
                _stmt.bindText(_argIndex, scope)
                _argIndex++
                _stmt.bindText(_argIndex, key)
                _argIndex++
                _stmt.bindText(_argIndex, extraValue)
                _argIndex++
                _stmt.bindText(_argIndex, primaryValue)
                // A single step runs the insert; whether the row was added or ignored is not
                // reported back.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /** StoreRecordUpdater's item branch: the status, then shop, sale and item ids. */
    override suspend fun updateItemStatus(shopId: String, saleId: String, itemId: String, status: String) {
        performSuspending(database, false, true, StoreRecordUpdater(4, status, shopId, saleId, itemId))
    }

    override suspend fun deleteItemsForShop(shopId: String) {
        performSuspending(database, false, true, ShopDataQuery(shopId, 10))
    }

    /** Removes one item row of a sale (the realtime sale sync prunes items the cloud no longer has). */
    override suspend fun physicalDeleteLocalOnly(saleId: String, itemId: String) {
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare("DELETE FROM sale_items WHERE saleId = ? AND id = ?")
            try {
                _stmt.bindText(1, saleId)
                _stmt.bindText(2, itemId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
