/*
 * Implements the expense DAO on Room. Inserts and soft deletes run through performSuspending as
 * transactions, reads run read-only, and observeExpenses emits again whenever the expenses table
 * changes. The insert adapter from init writes every column with INSERT OR REPLACE, so a repeated
 * id overwrites the stored expense.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection


import kotlinx.coroutines.flow.Flow

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity

public class ExpenseDao_Impl(
    __db: RoomDatabase
) : ExpenseDao {
  public val __db: RoomDatabase

  public val entityAdapter: EntityInsertAdapter

  init {
    this.__db = __db
    this.entityAdapter = EntityInsertAdapter(5)
  }

  public override suspend fun insert(expense: ExpenseEntity) { performSuspending(__db, false, true,
      { connection: SQLiteConnection -> entityAdapter.insert(connection, expense) }) }

  /**
   * Runs as one write transaction, writing the list through the insert adapter.
   */
  public override suspend fun insertAll(expenses: List<ExpenseEntity>) { performSuspending(__db, false, true, { connection: SQLiteConnection -> entityAdapter.insert(connection, expenses) }) }

  public override fun observeExpenses(shopId: String): Flow<List<ExpenseEntity>> =
      createFlow(__db, false, arrayOf("expenses"), ShopQuery(shopId, 24)) as Flow<List<ExpenseEntity>>

  /**
   * Runs as a write in a transaction, passing the shop id and the expense id to ShopQueries kind
   * 10.
   */
  public override suspend fun softDelete(shopId: String, id: String) {
    performSuspending(__db, false, true, ShopQueries(shopId, id, 10))
  }

  public override suspend fun getAllForShop(shopId: String): List<ExpenseEntity> =
      performSuspending(__db, true, false, ShopQuery(shopId, 25)) as List<ExpenseEntity>

  /**
   * The range bounds are passed unchanged to SalesReportQuery kind 0, and the read runs read-only.
   */
  public override suspend fun getExpensesInRange(
    shopId: String,
    startMs: Long,
    endMs: Long,
  ): Double = performSuspending(__db, true, false, SalesReportQuery(shopId, startMs,
      endMs, 0)) as Double
}
