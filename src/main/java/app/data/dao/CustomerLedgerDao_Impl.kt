/*
 * Implements the customer ledger DAO on Room. One-off reads and writes pass small query objects to
 * performSuspending, and observed queries pass them to createFlow. The two booleans given to
 * performSuspending mark each call either as read-only or as a write run inside a transaction.
 * Inserts write the entities through the insert adapter built in
 * init holds the INSERT statement and its column binding. Methods that take an id list build their
 * SQL at call time with one placeholder per id.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import app.model.CustomerBalance


import kotlinx.coroutines.flow.Flow

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity

public class CustomerLedgerDao_Impl(
    __db: RoomDatabase
) : CustomerLedgerDao {
  public val __db: RoomDatabase

  /**
   * Built once in init: the shared customer_ledger_entries insert, which replaces an entry whose id
   * already exists.
   */
  public val entityAdapter: EntityInsertAdapter

  init {
    this.__db = __db
    this.entityAdapter = EntityInsertAdapter(4)
  }

  /**
   * Runs as a write inside a transaction (read-only false, transaction true), handing this DAO and
   * the entry to the insert adapter.
   */
  public override suspend fun insert(entry: CustomerLedgerEntity) { performSuspending(__db, false, true, { connection: SQLiteConnection -> entityAdapter.insert(connection, entry) }) }

  /**
   * Runs the same way as insert, but for the whole list within one performSuspending call.
   */
  public override suspend fun insertAll(entries: List<CustomerLedgerEntity>) { performSuspending(__db, false, true, { connection: SQLiteConnection -> entityAdapter.insert(connection, entries) }) }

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
  public override fun observeForCustomer(shopId: String, customerId: String): Flow<List<CustomerLedgerEntity>> =
      createFlow(__db, false, arrayOf("customer_ledger_entries"), ShopQueries(shopId,
      customerId, 6)) as Flow<List<CustomerLedgerEntity>>

  public override suspend fun getByShopAndCustomer(shopId: String, customerId: String): List<CustomerLedgerEntity> =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 7)) as List<CustomerLedgerEntity>

  public override suspend fun getLastByShopAndCustomer(shopId: String, customerId: String): CustomerLedgerEntity? =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 8)) as CustomerLedgerEntity?

  public override suspend fun getBalance(shopId: String, customerId: String): Double =
      performSuspending(__db, true, false, ShopQueries(shopId, customerId, 9)) as Double

  /**
   * Looks up by entry id alone, passing entryId in the slot where the other ShopQuery calls pass a
   * shop id.
   */
  public override suspend fun getLatestCreatedAt(entryId: String): Long =
      performSuspending(__db, true, false, ShopQuery(entryId, 22)) as Long

  public override suspend fun getByIds(shopId: String, ids: ArrayList<String>): List<CustomerLedgerEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The shop id placeholder comes first and one placeholder per id follows, so two ids give
    // 'shopId = ? AND id IN (?,?)'. An empty list adds no placeholders.
    _stringBuilder.append("SELECT * FROM customer_ledger_entries WHERE shopId = ? AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false, EntityQueryBlock(0, _sql, shopId, ids)) as List<CustomerLedgerEntity>
  }

  public override suspend fun getAllLedgerEntries(shopId: String): List<CustomerLedgerEntity> =
      performSuspending(__db, true, false, ShopQuery(shopId, 20)) as List<CustomerLedgerEntity>

  public override suspend fun getTotalBalance(shopId: String): Double =
      performSuspending(__db, true, false, ShopQuery(shopId, 23)) as Double

  public override suspend fun getCustomerBalances(shopId: String): List<CustomerBalance> =
      performSuspending(__db, true, false, ShopQuery(shopId, 19)) as List<CustomerBalance>

  public override suspend fun deleteByShop(shopId: String) {
    performSuspending(__db, false, true, ShopQuery(shopId, 21))
  }

  /**
   * Watches both customers and customer_ledger_entries, so a change in either table re-runs the
   * query.
   */
  public override fun observeWithCustomers(shopId: String): Flow<List<CustomerBalance>> =
      createFlow(__db, false, arrayOf("customers", "customer_ledger_entries"),
      ShopQuery(shopId, 18)) as Flow<List<CustomerBalance>>

  public override suspend fun sumPaidToSale(shopId: String, saleId: String): Double =
      performSuspending(__db, true, false, ShopQueries(shopId, saleId, 4)) as Double

  public override suspend fun sumSaleLedger(shopId: String, saleId: String): Double =
      performSuspending(__db, true, false, ShopQueries(shopId, saleId, 5)) as Double
}
