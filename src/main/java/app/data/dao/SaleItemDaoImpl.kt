// Not built: the recovered text of SaleItemDao_Impl (the built copy, app/data/dao/SaleItemDao_Impl.kt); kept as found.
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
class SaleItemDaoImpl(
    private val database: RoomDatabase,
) : SaleItemDao {
    /**
     * insertAll writes through this adapter and replaceAll through the next one. Both are driven
     * by the same insert call, so any difference between the two methods comes only from the
     * argument each adapter was built with.
     */
    private val __insertAdapterOfSaleItemEntity = EntityAdapter(15)
    private val __upsertAdapterOfSaleItemEntity = EntityAdapter(16)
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
     * Sets syncStatus to status on every row whose saleId matches, so all items of one sale move
     * together. A saleId with no rows changes nothing and raises no error.
     */
    override suspend fun updateStatus(saleId: String, status: String) {
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare("UPDATE sale_items \n        SET syncStatus = ? \n        WHERE saleId = ?")
            try {
                // Positions follow the placeholders in the SQL text. The SET value comes before
                // the WHERE value, so status is bound at 1 and saleId at 2; swapping them would
                // write the sale id into syncStatus.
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
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSaleId = getColumnIndexOrThrow(_stmt, "saleId")
                val _columnIndexOfShopId = getColumnIndexOrThrow(_stmt, "shopId")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductNameSnapshot = getColumnIndexOrThrow(_stmt, "productNameSnapshot")
                val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
                val _columnIndexOfPricePaise = getColumnIndexOrThrow(_stmt, "pricePaise")
                val _columnIndexOfQuantity = getColumnIndexOrThrow(_stmt, "quantity")
                val _columnIndexOfLineTotal = getColumnIndexOrThrow(_stmt, "lineTotal")
                val _columnIndexOfLineTotalPaise = getColumnIndexOrThrow(_stmt, "lineTotalPaise")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfSyncStatus = getColumnIndexOrThrow(_stmt, "syncStatus")
                val _columnIndexOfVariantId = getColumnIndexOrThrow(_stmt, "variantId")
                val _columnIndexOfVariantNameSnapshot = getColumnIndexOrThrow(_stmt, "variantNameSnapshot")
                val _result = mutableListOf<SaleItemEntity>()
                // Each step advances to the next row and returns false after the last, so the loop
                // builds exactly one entity per matching row.
                while (_stmt.step()) {
                    val _item: SaleItemEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpSaleId: String
                    _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                    val _tmpShopId: String
                    _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductNameSnapshot: String
                    _tmpProductNameSnapshot = _stmt.getText(_columnIndexOfProductNameSnapshot)
                    val _tmpPrice: Double
                    _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                    // Paise columns may be NULL, so isNull is checked first. A NULL pricePaise
                    // yields null and a stored 1250 yields 1250L; price itself is read with no
                    // such check.
                    val _tmpPricePaise: Long?
                    if (_stmt.isNull(_columnIndexOfPricePaise)) {
                        _tmpPricePaise = null
                    } else {
                        _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                    }
                    val _tmpQuantity: Int
                    // quantity is read as a 64-bit integer and narrowed with toInt, which keeps
                    // the low 32 bits. A stored 3 stays 3, while a value above Int.MAX_VALUE would
                    // wrap.
                    _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
                    val _tmpLineTotal: Double
                    _tmpLineTotal = _stmt.getDouble(_columnIndexOfLineTotal)
                    val _tmpLineTotalPaise: Long?
                    if (_stmt.isNull(_columnIndexOfLineTotalPaise)) {
                        _tmpLineTotalPaise = null
                    } else {
                        _tmpLineTotalPaise = _stmt.getLong(_columnIndexOfLineTotalPaise)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpSyncStatus: String
                    _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                    // Both variant columns are nullable and checked independently, so a row can
                    // yield a variantId with a null name snapshot, or the reverse.
                    val _tmpVariantId: String?
                    if (_stmt.isNull(_columnIndexOfVariantId)) {
                        _tmpVariantId = null
                    } else {
                        _tmpVariantId = _stmt.getText(_columnIndexOfVariantId)
                    }
                    val _tmpVariantNameSnapshot: String?
                    if (_stmt.isNull(_columnIndexOfVariantNameSnapshot)) {
                        _tmpVariantNameSnapshot = null
                    } else {
                        _tmpVariantNameSnapshot = _stmt.getText(_columnIndexOfVariantNameSnapshot)
                    }
                    // All fourteen columns map onto same-named constructor parameters. Adding a
                    // column to SaleItemEntity means adding its index lookup, its read and its
                    // argument in all four read paths of this file.
                    _item = SaleItemEntity(
                        id = _tmpId,
                        saleId = _tmpSaleId,
                        shopId = _tmpShopId,
                        productId = _tmpProductId,
                        productNameSnapshot = _tmpProductNameSnapshot,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        quantity = _tmpQuantity,
                        lineTotal = _tmpLineTotal,
                        lineTotalPaise = _tmpLineTotalPaise,
                        createdAt = _tmpCreatedAt,
                        syncStatus = _tmpSyncStatus,
                        variantId = _tmpVariantId,
                        variantNameSnapshot = _tmpVariantNameSnapshot,
                    )
                    _result.add(_item)
                }
                // The list is the lambda's last expression, so performSuspending returns it. The
                // finally block still closes the statement before the value leaves.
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
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
            val _columnIndexOfShopId: Int = getColumnIndexOrThrow(_stmt, "shopId")
            val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
            val _columnIndexOfProductNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "productNameSnapshot")
            val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
            val _columnIndexOfPricePaise: Int = getColumnIndexOrThrow(_stmt, "pricePaise")
            val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
            val _columnIndexOfLineTotal: Int = getColumnIndexOrThrow(_stmt, "lineTotal")
            val _columnIndexOfLineTotalPaise: Int = getColumnIndexOrThrow(_stmt, "lineTotalPaise")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
            val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
            val _columnIndexOfVariantId: Int = getColumnIndexOrThrow(_stmt, "variantId")
            val _columnIndexOfVariantNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "variantNameSnapshot")
            val _result: MutableList<SaleItemEntity> = mutableListOf()
            while (_stmt.step()) {
                val _item: SaleItemEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpSaleId: String
                _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                val _tmpShopId: String
                _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                val _tmpProductId: String
                _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                val _tmpProductNameSnapshot: String
                _tmpProductNameSnapshot = _stmt.getText(_columnIndexOfProductNameSnapshot)
                val _tmpPrice: Double
                _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                val _tmpPricePaise: Long?
                if (_stmt.isNull(_columnIndexOfPricePaise)) {
                    _tmpPricePaise = null
                } else {
                    _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                }
                val _tmpQuantity: Int
                _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
                val _tmpLineTotal: Double
                _tmpLineTotal = _stmt.getDouble(_columnIndexOfLineTotal)
                val _tmpLineTotalPaise: Long?
                if (_stmt.isNull(_columnIndexOfLineTotalPaise)) {
                    _tmpLineTotalPaise = null
                } else {
                    _tmpLineTotalPaise = _stmt.getLong(_columnIndexOfLineTotalPaise)
                }
                val _tmpCreatedAt: Long
                _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpSyncStatus: String
                _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                val _tmpVariantId: String?
                if (_stmt.isNull(_columnIndexOfVariantId)) {
                    _tmpVariantId = null
                } else {
                    _tmpVariantId = _stmt.getText(_columnIndexOfVariantId)
                }
                val _tmpVariantNameSnapshot: String?
                if (_stmt.isNull(_columnIndexOfVariantNameSnapshot)) {
                    _tmpVariantNameSnapshot = null
                } else {
                    _tmpVariantNameSnapshot = _stmt.getText(_columnIndexOfVariantNameSnapshot)
                }
                _item = SaleItemEntity(
                    id = _tmpId,
                    saleId = _tmpSaleId,
                    shopId = _tmpShopId,
                    productId = _tmpProductId,
                    productNameSnapshot = _tmpProductNameSnapshot,
                    price = _tmpPrice,
                    pricePaise = _tmpPricePaise,
                    quantity = _tmpQuantity,
                    lineTotal = _tmpLineTotal,
                    lineTotalPaise = _tmpLineTotalPaise,
                    createdAt = _tmpCreatedAt,
                    syncStatus = _tmpSyncStatus,
                    variantId = _tmpVariantId,
                    variantNameSnapshot = _tmpVariantNameSnapshot,
                )
                _result.add(_item)
            }
            // Each re-run prepares and closes its own statement, so no statement is held between
            // emissions.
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
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSaleId = getColumnIndexOrThrow(_stmt, "saleId")
                val _columnIndexOfShopId = getColumnIndexOrThrow(_stmt, "shopId")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductNameSnapshot = getColumnIndexOrThrow(_stmt, "productNameSnapshot")
                val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
                val _columnIndexOfPricePaise = getColumnIndexOrThrow(_stmt, "pricePaise")
                val _columnIndexOfQuantity = getColumnIndexOrThrow(_stmt, "quantity")
                val _columnIndexOfLineTotal = getColumnIndexOrThrow(_stmt, "lineTotal")
                val _columnIndexOfLineTotalPaise = getColumnIndexOrThrow(_stmt, "lineTotalPaise")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfSyncStatus = getColumnIndexOrThrow(_stmt, "syncStatus")
                val _columnIndexOfVariantId = getColumnIndexOrThrow(_stmt, "variantId")
                val _columnIndexOfVariantNameSnapshot = getColumnIndexOrThrow(_stmt, "variantNameSnapshot")
                val _result = mutableListOf<SaleItemEntity>()
                // A sale id listed twice still returns its items once, because IN matches each row
                // at most once.
                while (_stmt.step()) {
                    val _item: SaleItemEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpSaleId: String
                    _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                    val _tmpShopId: String
                    _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductNameSnapshot: String
                    _tmpProductNameSnapshot = _stmt.getText(_columnIndexOfProductNameSnapshot)
                    val _tmpPrice: Double
                    _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                    val _tmpPricePaise: Long?
                    if (_stmt.isNull(_columnIndexOfPricePaise)) {
                        _tmpPricePaise = null
                    } else {
                        _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                    }
                    val _tmpQuantity: Int
                    _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
                    val _tmpLineTotal: Double
                    _tmpLineTotal = _stmt.getDouble(_columnIndexOfLineTotal)
                    val _tmpLineTotalPaise: Long?
                    if (_stmt.isNull(_columnIndexOfLineTotalPaise)) {
                        _tmpLineTotalPaise = null
                    } else {
                        _tmpLineTotalPaise = _stmt.getLong(_columnIndexOfLineTotalPaise)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpSyncStatus: String
                    _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                    val _tmpVariantId: String?
                    if (_stmt.isNull(_columnIndexOfVariantId)) {
                        _tmpVariantId = null
                    } else {
                        _tmpVariantId = _stmt.getText(_columnIndexOfVariantId)
                    }
                    val _tmpVariantNameSnapshot: String?
                    if (_stmt.isNull(_columnIndexOfVariantNameSnapshot)) {
                        _tmpVariantNameSnapshot = null
                    } else {
                        _tmpVariantNameSnapshot = _stmt.getText(_columnIndexOfVariantNameSnapshot)
                    }
                    _item = SaleItemEntity(
                        id = _tmpId,
                        saleId = _tmpSaleId,
                        shopId = _tmpShopId,
                        productId = _tmpProductId,
                        productNameSnapshot = _tmpProductNameSnapshot,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        quantity = _tmpQuantity,
                        lineTotal = _tmpLineTotal,
                        lineTotalPaise = _tmpLineTotalPaise,
                        createdAt = _tmpCreatedAt,
                        syncStatus = _tmpSyncStatus,
                        variantId = _tmpVariantId,
                        variantNameSnapshot = _tmpVariantNameSnapshot,
                    )
                    _result.add(_item)
                }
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
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSaleId = getColumnIndexOrThrow(_stmt, "saleId")
                val _columnIndexOfShopId = getColumnIndexOrThrow(_stmt, "shopId")
                val _columnIndexOfProductId = getColumnIndexOrThrow(_stmt, "productId")
                val _columnIndexOfProductNameSnapshot = getColumnIndexOrThrow(_stmt, "productNameSnapshot")
                val _columnIndexOfPrice = getColumnIndexOrThrow(_stmt, "price")
                val _columnIndexOfPricePaise = getColumnIndexOrThrow(_stmt, "pricePaise")
                val _columnIndexOfQuantity = getColumnIndexOrThrow(_stmt, "quantity")
                val _columnIndexOfLineTotal = getColumnIndexOrThrow(_stmt, "lineTotal")
                val _columnIndexOfLineTotalPaise = getColumnIndexOrThrow(_stmt, "lineTotalPaise")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfSyncStatus = getColumnIndexOrThrow(_stmt, "syncStatus")
                val _columnIndexOfVariantId = getColumnIndexOrThrow(_stmt, "variantId")
                val _columnIndexOfVariantNameSnapshot = getColumnIndexOrThrow(_stmt, "variantNameSnapshot")
                val _result: SaleItemEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpSaleId: String
                    _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                    val _tmpShopId: String
                    _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpProductNameSnapshot: String
                    _tmpProductNameSnapshot = _stmt.getText(_columnIndexOfProductNameSnapshot)
                    val _tmpPrice: Double
                    _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
                    val _tmpPricePaise: Long?
                    if (_stmt.isNull(_columnIndexOfPricePaise)) {
                        _tmpPricePaise = null
                    } else {
                        _tmpPricePaise = _stmt.getLong(_columnIndexOfPricePaise)
                    }
                    val _tmpQuantity: Int
                    _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
                    val _tmpLineTotal: Double
                    _tmpLineTotal = _stmt.getDouble(_columnIndexOfLineTotal)
                    val _tmpLineTotalPaise: Long?
                    if (_stmt.isNull(_columnIndexOfLineTotalPaise)) {
                        _tmpLineTotalPaise = null
                    } else {
                        _tmpLineTotalPaise = _stmt.getLong(_columnIndexOfLineTotalPaise)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpSyncStatus: String
                    _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                    val _tmpVariantId: String?
                    if (_stmt.isNull(_columnIndexOfVariantId)) {
                        _tmpVariantId = null
                    } else {
                        _tmpVariantId = _stmt.getText(_columnIndexOfVariantId)
                    }
                    val _tmpVariantNameSnapshot: String?
                    if (_stmt.isNull(_columnIndexOfVariantNameSnapshot)) {
                        _tmpVariantNameSnapshot = null
                    } else {
                        _tmpVariantNameSnapshot = _stmt.getText(_columnIndexOfVariantNameSnapshot)
                    }
                    _result = SaleItemEntity(
                        id = _tmpId,
                        saleId = _tmpSaleId,
                        shopId = _tmpShopId,
                        productId = _tmpProductId,
                        productNameSnapshot = _tmpProductNameSnapshot,
                        price = _tmpPrice,
                        pricePaise = _tmpPricePaise,
                        quantity = _tmpQuantity,
                        lineTotal = _tmpLineTotal,
                        lineTotalPaise = _tmpLineTotalPaise,
                        createdAt = _tmpCreatedAt,
                        syncStatus = _tmpSyncStatus,
                        variantId = _tmpVariantId,
                        variantNameSnapshot = _tmpVariantNameSnapshot,
                    )
                } else {
                    // When there is no matching row, step returns false at once, so the method
                    // returns null rather than throwing.
                    _result = null
                }
                _result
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
    override suspend fun insertItem(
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
}
