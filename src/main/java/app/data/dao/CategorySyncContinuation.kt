/*
 * Holds one category sync request as a suspend block; invoking it passes the DAO, shop, ids, rows
 * and timestamp to xf.b_2.O.
 */
package app.data.dao

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

class CategorySyncContinuation(
    val dao: CategoryDaoImpl,
    val shopId: String,
    val ids: List<String>,
    val list: ArrayList<CategoryEntity>,
    val updatedAt: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        xf.b_2.O(dao, shopId, ids, list, updatedAt)
    }
}
