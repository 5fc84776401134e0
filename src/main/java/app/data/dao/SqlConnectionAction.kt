/*
 * Runs one of several fixed SQL operations on a Room connection, or records a learned alias in a
 * JSON object, and the kind value decides which. Instances are handed to Room's performSuspending
 * as the block that receives the connection. The caller fixes both string inputs up front, and
 * Room supplies the connection when the block runs. Kinds 0 and 2 map every result row into an
 * entity list, kind 3 returns a list of ids, and kind 1 and the fallback branch return Unit. Each
 * SQL branch prepares its own statement and closes it in finally, so no statement outlives one
 * invocation.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import org.json.JSONObject

// Shared statement bodies; [kind] selects which query runs with the two string arguments.
public class SqlConnectionAction(
    public val firstArg: String,
    public val secondArg: String,
    public val kind: Int,
) : (Any?) -> Any {
    /**
     * The parameter is typed Any? so that one class can serve both the SQL and the JSON branches.
     * Kinds 0 to 3 cast it to SQLiteConnection and every other kind casts it to JSONObject, so
     * passing the wrong kind of object throws ClassCastException.
     */
    override fun invoke(connection: Any?): Any {
        when (kind) {
            // Kind 0 reads every payment of one sale in one shop, oldest first, using the same
            // query and row mapping as SalePaymentDao_Impl.getPaymentsForSale. When no rows match,
            // it returns an empty list.
            0 -> {
                val shopId = firstArg
                val saleId = secondArg
                val _sql: String = "SELECT * FROM sale_payments WHERE shopId = ? AND saleId = ? ORDER BY createdAt ASC"
                val _stmt: SQLiteStatement = (connection as SQLiteConnection).prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, shopId)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, saleId)
                    // Columns are looked up by name because the query uses SELECT *, so the
                    // mapping does not depend on the table's column order. A missing column throws
                    // before any row is read.
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfShopId: Int = getColumnIndexOrThrow(_stmt, "shopId")
                    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
                    val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
                    val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                    val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
                    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                    val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
                    val _result: MutableList<SalePaymentEntity> = mutableListOf<SalePaymentEntity>()
                    // step() moves to the next row and returns false after the last one, so the
                    // loop adds exactly one entity per result row.
                    while (_stmt.step()) {
                        val _item: SalePaymentEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpShopId: String
                        _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                        val _tmpSaleId: String
                        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                        val _tmpMethod: String
                        _tmpMethod = _stmt.getText(_columnIndexOfMethod)
                        val _tmpAmount: Double
                        _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
                        // amountPaise is nullable, so it is checked with isNull first and kept as
                        // null instead of being read as a number.
                        val _tmpAmountPaise: Long?
                        if (_stmt.isNull(_columnIndexOfAmountPaise)) {
                            _tmpAmountPaise = null
                        } else {
                            _tmpAmountPaise = _stmt.getLong(_columnIndexOfAmountPaise)
                        }
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpSyncStatus: String
                        _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                        // Constructor arguments are positional and must follow SalePaymentEntity's
                        // parameter order.
                        _item = SalePaymentEntity(_tmpId,_tmpShopId,_tmpSaleId,_tmpMethod,_tmpAmount,_tmpAmountPaise,_tmpCreatedAt,_tmpSyncStatus)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Kind 1 reads firstArg as the logo path and secondArg as the shop id, the reverse of
            // the other kinds. SettingsDao_Impl.updateLogoPath passes them in that order.
            1 -> {
                val logoPath = firstArg
                val shopId = secondArg
                val _sql: String = "UPDATE settings SET logoImagePath = ? WHERE shopId = ? AND id = ?"
                val _stmt: SQLiteStatement = (connection as SQLiteConnection).prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, logoPath)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, shopId)
                    _argIndex = 3
                    // Only the settings row whose id is 'main' for that shop is changed. If no
                    // such row exists, the update touches nothing and the branch still returns
                    // Unit.
                    _stmt.bindText(_argIndex, "main")
                    // A single step() executes the UPDATE, and there are no rows to read back.
                    _stmt.step()
                    return Unit
                } finally {
                    _stmt.close()
                }
            }
            // Kind 2 returns one product's stock movements that have an APPEND entry in sync_queue
            // whose status is not SYNCED, LOST or SUPERSEDED. The query has no ORDER BY, so the
            // rows come in no set order.
            2 -> {
                val shopId = firstArg
                val productId = secondArg
                // The join matches queue entries by shop, by entity type 'STOCK_MOVEMENT' and by
                // entityId equal to the movement id. Only m.* is selected, so no sync_queue column
                // reaches the mapping below.
                val _sql: String = """
        SELECT m.* FROM stock_movements m
        INNER JOIN sync_queue q
            ON q.shopId = m.shopId AND q.entityType = 'STOCK_MOVEMENT' AND q.entityId = m.id
        WHERE m.shopId = ?
          AND m.productId = ?
          AND q.operation = 'APPEND'
          AND q.status NOT IN ('SYNCED', 'LOST', 'SUPERSEDED')
        """
                val _stmt: SQLiteStatement = (connection as SQLiteConnection).prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, shopId)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, productId)
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfClientMovementId: Int = getColumnIndexOrThrow(_stmt, "clientMovementId")
                    val _columnIndexOfShopId: Int = getColumnIndexOrThrow(_stmt, "shopId")
                    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
                    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
                    val _columnIndexOfQuantityDelta: Int = getColumnIndexOrThrow(_stmt, "quantityDelta")
                    val _columnIndexOfMovementType: Int = getColumnIndexOrThrow(_stmt, "movementType")
                    val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
                    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                    val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
                    val _result: MutableList<StockMovementEntity> = mutableListOf<StockMovementEntity>()
                    while (_stmt.step()) {
                        val _item: StockMovementEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpClientMovementId: String
                        _tmpClientMovementId = _stmt.getText(_columnIndexOfClientMovementId)
                        val _tmpShopId: String
                        _tmpShopId = _stmt.getText(_columnIndexOfShopId)
                        val _tmpProductId: String
                        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                        // saleId is nullable, so it is checked with isNull before it is read as
                        // text.
                        val _tmpSaleId: String?
                        if (_stmt.isNull(_columnIndexOfSaleId)) {
                            _tmpSaleId = null
                        } else {
                            _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
                        }
                        val _tmpQuantityDelta: Double
                        _tmpQuantityDelta = _stmt.getDouble(_columnIndexOfQuantityDelta)
                        val _tmpMovementType: String
                        _tmpMovementType = _stmt.getText(_columnIndexOfMovementType)
                        val _tmpReason: String
                        _tmpReason = _stmt.getText(_columnIndexOfReason)
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpSyncStatus: String
                        _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
                        // Constructor arguments are positional and must follow
                        // StockMovementEntity's parameter order, ten values in all.
                        _item = StockMovementEntity(_tmpId,_tmpClientMovementId,_tmpShopId,_tmpProductId,_tmpSaleId,_tmpQuantityDelta,_tmpMovementType,_tmpReason,_tmpCreatedAt,_tmpSyncStatus)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            // Kind 3 lists the entityId of every sync_queue entry for one shop and one entity type
            // whose status is the literal 'SYNCED'.
            3 -> {
                val shopId = firstArg
                val entityType = secondArg
                val _sql: String = "SELECT entityId FROM sync_queue WHERE shopId = ? AND entityType = ? AND status = ?"
                val _stmt: SQLiteStatement = (connection as SQLiteConnection).prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, shopId)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, entityType)
                    _argIndex = 3
                    _stmt.bindText(_argIndex, "SYNCED")
                    val _result: MutableList<String> = mutableListOf<String>()
                    while (_stmt.step()) {
                        val _item: String
                        // Index 0 is read directly because the query selects only entityId.
                        _item = _stmt.getText(0)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                // Every kind other than 0 to 3 lands here and treats the invoke argument as a
                // JSONObject of aliases, not as a database connection.
                val alias = firstArg
                val productId = secondArg
                val aliases = connection as JSONObject
                // put replaces any existing entry for the same alias, so only the latest productId
                // is kept. For example, alias "x" with product "p1" yields {"x": {"productId":
                // "p1", "source": "learned"}} inside the object passed in.
                aliases.put(alias, JSONObject().put("productId", productId).put("source", "learned"))
                return Unit
            }
        }
    }
}
