/*
 * Fetches the product images of the shop (the work's shop_id, else the signed-in shop) into the
 * image loader's disk cache in the background: every http(s) image URL of the shop's products is
 * requested once. The worker
 * reports success in every case: when there is no tenant, when a single image fails, and when the
 * query itself throws. WorkManager therefore never retries it.
 */
package com.oblelin.datafleepos.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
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
        val shopId = inputData.getString("shop_id") ?: tid
        
        try {
            val images = productDao.getAllProducts(shopId).mapNotNull { it.imageUrl }
                .filter { it.startsWith("http://") || it.startsWith("https://") }
            
            for (imageUrl in images) {
                // Checking isStopped between images lets a cancelled run end after the current
                // image, instead of working through the whole list.
                if (isStopped) break
                try {
                    // Only the disk cache is filled, as SyncJob's prefetch does, so no bitmap stays
                    // in memory.
                    context.imageLoader.execute(
                        ImageRequest.Builder(context)
                            .data(imageUrl)
                            .memoryCachePolicy(CachePolicy.DISABLED)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build()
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
