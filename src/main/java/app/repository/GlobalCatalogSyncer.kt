/*
 * Returns the number of active master products, read on the IO dispatcher.
 */
package app.repository

import app.remote.GlobalProductCatalog
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlobalCatalogSyncer(val masterProductDao: MasterProductDao, val globalCatalogRemoteDataSource: GlobalProductCatalog) {

    suspend fun syncGlobalCatalog(planTier: String): Int = withContext(Dispatchers.IO) {
        // The whole list is loaded and only its size is returned.
        masterProductDao.getActiveMasterProducts().size
    }
}
