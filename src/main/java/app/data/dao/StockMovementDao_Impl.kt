/*
 * Implements the stock movement DAO on Room. Inserts, deletes and sync-status updates run through
 * performSuspending as transactions, and reads run read-only. getPendingAppendsForProduct reuses
 * SqlConnectionAction kind 2 to find movements whose APPEND entry is still waiting in sync_queue.
 * The methods that take an id list build IN clauses sized to their input at call time.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import app.data.dao.ProductStockDelta



import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity

public class StockMovementDao_Impl(
    __db: RoomDatabase
) : StockMovementDao {
  public val __db: RoomDatabase

  /**
   * Because its statement uses INSERT OR REPLACE, a movement whose id already exists overwrites
   * the stored row.
   */
  public val entityAdapter: EntityInsertAdapter<StockMovementEntity>

  init {
    this.__db = __db
    this.entityAdapter = object : EntityInsertAdapter<StockMovementEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `stock_movements` (`id`,`clientMovementId`,`shopId`,`productId`,`saleId`,`quantityDelta`,`movementType`,`reason`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 10 follow the column list in createQuery, and only saleId may be bound
      // as NULL.
      protected override fun bind(statement: SQLiteStatement, entity: StockMovementEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.clientMovementId)
        statement.bindText(3, entity.shopId)
        statement.bindText(4, entity.productId)
        val _tmpSaleId: String? = entity.saleId
        if (_tmpSaleId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSaleId)
        }
        statement.bindDouble(6, entity.quantityDelta)
        statement.bindText(7, entity.movementType)
        statement.bindText(8, entity.reason)
        statement.bindLong(9, entity.createdAt)
        statement.bindText(10, entity.syncStatus)
      }
    }
  }

  /**
   * Runs as one write transaction, writing the list through the insert adapter.
   */
  public override suspend fun insertAll(movements: List<StockMovementEntity>) { performSuspending(__db, false, true, { connection: SQLiteConnection -> entityAdapter.insert(connection, movements) }) }

  public override suspend fun deleteForShop(shopId: String) {
    performSuspending(__db, false, true, ShopDataQuery(shopId, 17))
  }

  public override suspend fun getPendingDeltas(shopId: String): List<ProductStockDelta> =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 18)) as List<ProductStockDelta>

  /**
   * Kind 2 reads firstArg as the shop id and secondArg as the product id, so the arguments must
   * stay in this order.
   */
  public override suspend fun getPendingAppendsForProduct(shopId: String, productId: String): List<StockMovementEntity> =
      performSuspending(__db, true, false, SqlConnectionAction(shopId, productId, 2)) as List<StockMovementEntity>

  public override suspend fun getLatestCreatedAt(shopId: String): Long =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 19)) as Long

  public override suspend fun updateSyncStatus(
    shopId: String,
    ids: List<String>,
  ) {
    // The placeholder count follows the list size at call time, so two ids end the SQL in 'id IN
    // (?,?)'. The two placeholders before the list take the status and the shop id.
    performSuspending(__db, false, true, RoomQueryTask(buildString { append("UPDATE stock_movements SET syncStatus = ? WHERE shopId = ? AND id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(this, _inputSize)
      append(")")
    }, shopId, ids, 7))
  }

  public override suspend fun getByIds(shopId: String, ids: ArrayList<String>): List<StockMovementEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The shop id placeholder comes first and one placeholder per id follows. An empty list adds
    // no placeholders.
    _stringBuilder.append("SELECT * FROM stock_movements WHERE shopId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false, EntityQueryBlock(3, _sql, shopId, ids)) as List<StockMovementEntity>
  }

  public override suspend fun getMovementsForShop(shopId: String): List<StockMovementEntity> =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 16)) as List<StockMovementEntity>
}
