// Not built: the recovered text of ExpenseDao_Impl (the built copy, app/data/dao/ExpenseDao_Impl.kt); kept as found.
/*
 * Implements the expense DAO on Room. Inserts and soft deletes run through performSuspending as
 * transactions, reads run read-only, and observeExpenses emits again whenever the expenses table
 * changes. The insert adapter from init writes every column with INSERT OR REPLACE, so a repeated
 * id overwrites the stored expense.
 */
package app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.dao.ShopQuery
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity

public class ExpenseDaoImpl(
    __db: RoomDatabase
) : ExpenseDao {
  public val __db: RoomDatabase

  public val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfExpenseEntity = object : EntityInsertAdapter<ExpenseEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `expenses` (`id`,`shopId`,`amount`,`amountPaise`,`note`,`createdAt`,`syncStatus`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind indexes 1 to 8 follow the column list in createQuery, and only amountPaise may be
      // bound as NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.shopId)
        statement.bindDouble(3, entity.amount)
        val _tmpAmountPaise: Long? = entity.amountPaise
        if (_tmpAmountPaise == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpAmountPaise)
        }
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.syncStatus)
        // isDeleted is stored as 1 or 0 because SQLite has no boolean column type.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
      }
    }
  }

  public override suspend fun insert(expense: ExpenseEntity):
      Unit = performSuspending(__db, false, true,
      DatabaseAction(10, this, expense))

  /**
   * Runs as one write transaction, handing this DAO and the list to DatabaseAction.
   */
  public override suspend fun insertAll(expenses: List<ExpenseEntity>): Unit =
      performSuspending(__db, false, true, DatabaseAction(9, this, expenses))

  public override fun observeExpenses(shopId: String) =
      createFlow(__db, false, arrayOf("expenses"), ShopQuery(shopId, 24))

  /**
   * Runs as a write in a transaction, passing the shop id and the expense id to ShopQueries kind
   * 10.
   */
  public override suspend fun softDelete(shopId: String, id: String) {
    performSuspending(__db, false, true, ShopQueries(shopId, id, 10))
  }

  public override suspend fun getAllForShop(shopId: String) =
      performSuspending(__db, true, false, ShopQuery(shopId, 25))

  /**
   * The range bounds are passed unchanged to SalesReportQuery kind 0, and the read runs read-only.
   */
  public override suspend fun getExpensesInRange(
    shopId: String,
    startMs: Long,
    endMs: Long,
  ) = performSuspending(__db, true, false, SalesReportQuery(shopId, startMs,
      endMs, 0))
}
