// Not built: the recovered text of CustomerLedgerDao_Impl (the built copy, app/data/dao/CustomerLedgerDao_Impl.kt); kept as found.
/*
 * Implements the customer ledger DAO on Room. One-off reads and writes pass small query objects to
 * performSuspending, and observed queries pass them to createFlow. The two booleans given to
 * performSuspending mark each call either as read-only or as a write run inside a transaction.
 * Inserts pass this instance and the entities to DatabaseAction, and the insert adapter built in
 * init holds the INSERT statement and its column binding. Methods that take an id list build their
 * SQL at call time with one placeholder per id.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.dao.ShopQuery
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity

public class CustomerLedgerDaoImpl(
    __db: RoomDatabase
) : CustomerLedgerDao {
  public val __db: RoomDatabase

  /**
   * Built once in init. Because its statement uses INSERT OR ABORT, inserting an entry whose id
   * already exists fails with a constraint error instead of replacing the stored entry.
   */
  public val __insertAdapterOfCustomerLedgerEntity: EntityInsertAdapter<CustomerLedgerEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCustomerLedgerEntity = object : EntityInsertAdapter<CustomerLedgerEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `customer_ledger_entries` (`id`,`shopId`,`customerId`,`type`,`amount`,`amountPaise`,`runningBalance`,`runningBalancePaise`,`note`,`saleId`,`paymentId`,`createdAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 13 must follow the column order in createQuery. Each nullable field
      // (amountPaise, runningBalancePaise, note, saleId, paymentId) gets an explicit bindNull when
      // it is null.
      protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.shopId)
        statement.bindText(3, entity.customerId)
        statement.bindText(4, entity.type)
        statement.bindDouble(5, entity.amount)
        val _tmpAmountPaise: Long? = entity.amountPaise
        if (_tmpAmountPaise == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpAmountPaise)
        }
        statement.bindDouble(7, entity.runningBalance)
        val _tmpRunningBalancePaise: Long? = entity.runningBalancePaise
        if (_tmpRunningBalancePaise == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRunningBalancePaise)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNote)
        }
        val _tmpSaleId: String? = entity.saleId
        if (_tmpSaleId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSaleId)
        }
        val _tmpPaymentId: String? = entity.paymentId
        if (_tmpPaymentId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPaymentId)
        }
        statement.bindLong(12, entity.createdAt)
        statement.bindText(13, entity.syncStatus)
      }
    }
  }

  /**
   * Runs as a write inside a transaction (read-only false, transaction true), handing this DAO and
   * the entry to DatabaseAction.
   */
  public override suspend fun insert(entry: CustomerLedgerEntity): Unit = performSuspending(__db, false, true, DatabaseAction(7, this, entry))

  /**
   * Runs the same way as insert, but for the whole list within one performSuspending call.
   */
  public override suspend fun insertAll(entries: List<CustomerLedgerEntity>): Unit = performSuspending(__db, false, true, DatabaseAction(8, this, entries))

  public override suspend fun updateSyncStatus(
    shopId: String,
    ids: List<String>,
  ) {
    // The placeholder count follows the list size at call time, so three ids end the SQL in 'id IN
    // (?,?,?)'. The two placeholders before the list are the new status and the shop id.
    performSuspending(__db, false, true, RoomQueryTask(buildString { append("UPDATE customer_ledger_entries SET syncStatus = ? WHERE shopId = ? AND id IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(this, _inputSize)
      append(")")
    }, shopId, ids, 2))
  }

  /**
   * createFlow re-runs the query whenever customer_ledger_entries changes, so collectors receive
   * fresh results after each write to that table.
   */
  public override fun observeForCustomer(shopId: String, customerId: String) =
      createFlow(__db, false, arrayOf("customer_ledger_entries"), ShopQueries(shopId,
      customerId, 6))

  public override suspend fun getByShopAndCustomer(shopId: String, customerId: String) =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 7))

  public override suspend fun getLastByShopAndCustomer(shopId: String, customerId: String) =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 8))

  public override suspend fun deleteByCustomer(shopId: String, customerId: String) =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 9))

  /**
   * Looks up by entry id alone, passing entryId in the slot where the other ShopQuery calls pass a
   * shop id.
   */
  public override suspend fun getById(entryId: String) =
      performSuspending(__db, true, false, ShopQuery(entryId, 22))

  public override suspend fun getByIds(shopId: String, ids: ArrayList<String>): List<CustomerLedgerEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The shop id placeholder comes first and one placeholder per id follows, so two ids give
    // 'shopId = ? AND id IN (?,?)'. An empty list adds no placeholders.
    _stringBuilder.append("SELECT * FROM customer_ledger_entries WHERE shopId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false, EntityQueryBlock(0, _sql, shopId, ids))
  }

  public override suspend fun getPendingEntries(shopId: String) =
      performSuspending(__db, true, false, ShopQuery(shopId, 20))

  public override suspend fun getAllEntriesForShop(shopId: String) =
      performSuspending(__db, true, false, ShopQuery(shopId, 23))

  public override suspend fun getLastEntry(shopId: String) =
      performSuspending(__db, true, false, ShopQuery(shopId, 19))

  public override suspend fun deleteByShop(shopId: String) {
    performSuspending(__db, false, true, ShopQuery(shopId, 21))
  }

  /**
   * Watches both customers and customer_ledger_entries, so a change in either table re-runs the
   * query.
   */
  public override fun observeWithCustomers(shopId: String) =
      createFlow(__db, false, arrayOf("customers", "customer_ledger_entries"),
      ShopQuery(shopId, 18))
}
