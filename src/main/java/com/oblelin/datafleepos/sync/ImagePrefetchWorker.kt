/*
 * Fetches pending product images for the signed-in tenant in the background. It asks ProductDao
 * for the pending images under the tenant's images/<tenantId>/ prefix. Each image is handed to
 * prefetchImages along with the DAO, the content resolver and the files directory. The worker
 * reports success in every case: when there is no tenant, when a single image fails, and when the
 * query itself throws. WorkManager therefore never retries it.
 */
package com.oblelin.datafleepos.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.repository.AuthRepository
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltWorker
class ImagePrefetchWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted workerParams: WorkerParameters,
    private val productDao: ProductDao,
    private val authRepository: AuthRepository
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val tid = authRepository.getTenantId() ?: return@withContext Result.success()
        val shopId = com.oblelin.datafleepos.data.model.ShopProfile.DEFAULT_SHOP_ID
        
        try {
            val images = productDao.getPendingImages(tid, "images/$tid/")
            
            for (imageUrl in images) {
                // Checking isStopped between images lets a cancelled run end after the current
                // image, instead of working through the whole list.
                if (isStopped) break
                try {
                    prefetchImages(
                        imageUrl,
                        tid,
                        shopId,
                        productDao,
                        context.contentResolver,
                        context.filesDir
                    )
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
             return@withContext Result.success()
        }
        
        Result.success()
    }
}
