/*
 * The assisted factories of the two Hilt workers, chosen by kind: kind 0 builds an
 * ImagePrefetchWorker and kind 1 a SyncQueueWorker, each with its injected dependencies taken from
 * the singleton component of the provider that built the factory.
 */
package app.activitytasks

import android.content.Context
import androidx.hilt.work.WorkerAssistedFactory
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.oblelin.datafleepos.sync.ImagePrefetchWorker
import com.oblelin.datafleepos.sync.SyncQueueWorker

class WorkerFactories(val provider: SwitchingProvider<*>, val kind: Int) : WorkerAssistedFactory<ListenableWorker> {
    override fun create(context: Context, params: WorkerParameters): ListenableWorker {
        val component = provider.component
        return when (kind) {
            0 -> ImagePrefetchWorker(context, params, AppComponentImpl.productDao(component), component.authRepositoryProvider.get())
            else -> SyncQueueWorker(context, params, component.syncManagerProvider.get(), component.salesRepositoryProvider.get())
        }
    }
}
