/*
 * Runs the category merge for one shop inside a single Room transaction, so its writes commit or
 * roll back together, and returns how many rows it changed; an empty list returns 0 without
 * opening a transaction.
 */
package app.sync

import androidx.room.withTransaction
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import kotlin.jvm.internal.Ref

public class CategorySyncer(
    private val appDatabase: AppDatabase,
    internal val categoryDao: CategoryDao) {
    public suspend fun syncCategories(shopId: String, categories: List<RemoteCategory>): Int {
        if (categories.isEmpty()) {
             return 0
         }
        val syncCount: Ref.IntRef = Ref.IntRef()
        appDatabase.withTransaction {
            CategorySyncLambda(categories, this@CategorySyncer, shopId, syncCount).run()
        }
        return syncCount.element
    }
}
