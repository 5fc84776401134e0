/*
 * Data access for the expenses table of a shop.
 * Members are those its implementation (ExpenseDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.Flow

interface ExpenseDao {
    suspend fun insert(expense: ExpenseEntity)
    suspend fun insertAll(expenses: List<ExpenseEntity>)
    fun observeExpenses(shopId: String): Flow<List<ExpenseEntity>>
    suspend fun softDelete(shopId: String, id: String)
    suspend fun getAllForShop(shopId: String): List<ExpenseEntity>
    /** Sum of the cash-paid expenses created within the window. */
    suspend fun getExpensesInRange(shopId: String, startMs: Long, endMs: Long): Double
}
