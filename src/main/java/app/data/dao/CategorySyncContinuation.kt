/*
 * Holds one category sync request as a suspend block; invoking it passes the DAO, shop, ids, rows
 * and timestamp to the DAO's sync body.
 */
package app.data.dao

import com.oblelin.datafleepos.data.local.entity.CategoryEntity

class CategorySyncContinuation(
    val dao: CategoryDao_Impl,
    val shopId: String,
    val ids: List<String>,
    val list: ArrayList<CategoryEntity>,
    val updatedAt: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        dao.syncCategoriesBody(shopId, ids, list, updatedAt)
    }
}
