// Not built: the recovered text of SalePaymentDao_Impl (the built copy, app/data/dao/SalePaymentDao_Impl.kt); kept as found.
/*
 * Implements the sale payment DAO on Room. Writes go through performSuspending as transactions,
 * reads run read-only, and observePaymentsForSale wraps its query in createFlow. Payments are
 * addressed by shop and sale, and several reads take either a millisecond range or a list of sale
 * ids. getPaymentsForSale maps its rows inline, while the other methods hand their SQL and
 * arguments to helper objects. The insert adapter made in init supplies the INSERT OR REPLACE
 * statement and the column binding that inserts rely on.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity

public class SalePaymentDaoImpl(
    __db: RoomDatabase
) : SalePaymentDao {
  public val __db: RoomDatabase

  /**
   * Because its statement uses INSERT OR REPLACE, a payment whose id already exists overwrites the
   * stored row instead of failing.
   */
  public val __insertAdapterOfSalePaymentEntity: EntityInsertAdapter<SalePaymentEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfSalePaymentEntity = object : EntityInsertAdapter<SalePaymentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sale_payments` (`id`,`shopId`,`saleId`,`method`,`amount`,`amountPaise`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 8 must match the column list in createQuery, and amountPaise is bound as
      // NULL when it is absent.
      protected override fun bind(statement: SQLiteStatement, entity: SalePaymentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.shopId)
        statement.bindText(3, entity.saleId)
        statement.bindText(4, entity.method)
        statement.bindDouble(5, entity.amount)
        val _tmpAmountPaise: Long? = entity.amountPaise
        if (_tmpAmountPaise == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpAmountPaise)
        }
        statement.bindLong(7, entity.createdAt)
        statement.bindText(8, entity.syncStatus)
      }
    }
  }

  /**
   * Runs as a write in one transaction, passing this DAO and the whole list to DatabaseAction.
   */
  public override suspend fun insertAll(payments: List<SalePaymentEntity>): Unit = performSuspending(__db,
      false, true, DatabaseAction(20, this, payments))

  public override suspend fun deleteBySale(shopId: String, saleId: String) {
    performSuspending(__db, false, true,
        ShopQueries(shopId, saleId, 27))
  }

  /**
   * The flow re-runs the query whenever sale_payments changes.
   */
  public override fun observePaymentsForSale(shopId: String, saleId: String) =
      createFlow(__db, false, arrayOf("sale_payments"),
      ShopQueries(shopId, saleId, 29))

  /**
   * Reads one sale's payments, oldest first. The lambda receives the connection from
   * performSuspending and yields the list as its last expression, with an empty list when nothing
   * matches.
   */
  public override suspend fun getPaymentsForSale(shopId: String, saleId: String) =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM sale_payments WHERE shopId = ? AND saleId = ? ORDER BY createdAt ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, shopId)
      _argIndex = 2
      _stmt.bindText(_argIndex, saleId)
      // Columns are resolved by name because of SELECT *, so the table's column order does not
      // affect the mapping.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfShopId: Int = getColumnIndexOrThrow(_stmt, "shopId")
      val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
      val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
      val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
      val _columnIndexOfAmountPaise: Int = getColumnIndexOrThrow(_stmt, "amountPaise")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
      val _result: MutableList<SalePaymentEntity> = mutableListOf<SalePaymentEntity>()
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
        // amountPaise is checked with isNull first, so a NULL stays null instead of being read as
        // a number.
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
        _item = SalePaymentEntity(_tmpId,_tmpShopId,_tmpSaleId,_tmpMethod,_tmpAmount,_tmpAmountPaise,_tmpCreatedAt,_tmpSyncStatus)
        _result.add(_item)
      }
      _result
    } finally {
      // The statement is closed in finally, so it is released even when reading a row throws.
      _stmt.close()
    }
  }

  public override suspend fun getPaymentsForSales(shopId: String,
      saleIds: List<String>): List<SalePaymentEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The IN list gets one placeholder per sale id, so two ids give 'saleId IN (?,?) ORDER BY
    // createdAt ASC'. The ORDER BY has to come after the closing parenthesis, which is why both
    // are appended together.
    _stringBuilder.append("SELECT * FROM sale_payments WHERE shopId = ? AND saleId IN (")
    val _inputSize: Int = saleIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY createdAt ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false, RoomQueryTask(_sql, shopId, saleIds, 6))
  }

  /**
   * The shop id and both range bounds are passed unchanged to SalesReportQuery kind 13, and the
   * read runs read-only.
   */
  public override suspend fun sumAmountInRange(
    shopId: String,
    startMs: Long,
    endMs: Long,
  ) = performSuspending(__db, true, false, SalesReportQuery(shopId, startMs,
      endMs, 13))

  public override suspend fun getUnsynced(shopId: String) =
      performSuspending(__db, true, false, ShopDataQuery(shopId, 12))

  public override suspend fun getPaymentsByMethodInRange(
    shopId: String,
    method: String,
    startMs: Long,
    endMs: Long,
  ) = performSuspending(__db, true, false, SqlStatementBlock(shopId, method,
      startMs, endMs))

  /**
   * Runs read-only through ShopQueries kind 28 with the shop and sale ids, in that order.
   */
  public override suspend fun getLatestForSale(shopId: String, saleId: String) =
      performSuspending(__db, true, false, ShopQueries(shopId, saleId, 28))

  public override suspend fun deleteAllForShop(shopId: String) {
    performSuspending(__db, false, true, ShopDataQuery(shopId, 11))
  }

  public override suspend fun getPaymentsInRange(
    shopId: String,
    startMs: Long,
    endMs: Long,
  ) = performSuspending(__db, true, false, SalesReportQuery(shopId, startMs,
      endMs, 14))

  public override suspend fun updateSyncStatus(
    shopId: String,
    saleIds: List<String>,
    status: String,
  ) {
    // Placeholders appear in the order status, shopId, then one per sale id, which matches the
    // argument order given to StatementBinder. The filter is on saleId, so every payment of each
    // listed sale is updated.
    performSuspending(__db, false, true, StatementBinder(2, buildString { append("UPDATE sale_payments SET syncStatus = ? WHERE shopId = ? AND saleId IN (")
      val _inputSize: Int = saleIds.size
      appendPlaceholders(this, _inputSize)
      append(")")
    }, status, shopId, saleIds))
  }
}
