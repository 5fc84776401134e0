/*
 * Switches a sync queue observation to whichever store key arrives. invoke stores the collector
 * and key, then run forwards every emission of the chosen query into that collector until the flow
 * ends or is cancelled. Kinds 0 and 1 give all entries or their count. Kind 2 gives the entries
 * whose status is in SyncQueueEntity.FINAL_STATUSES, and any other kind gives the count of those.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Body of a `flatMapLatest` over a store id: [kind] picks which sync queue
 * query is re-emitted for each new key.
 */
internal class RepositoryFlowLambda(
    private val kind: Int,
    private val repo: SaleSyncRepository,
) {
    private lateinit var collector: FlowCollector<Any?>
    private lateinit var key: String

    /**
     * collector and key are lateinit, so run must not be called before invoke has set them.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, key: String) {
        this.collector = collector
        this.key = key
        run()
    }

    suspend fun run() {
        when (kind) {
            0 -> collector.emitAll(repo.syncQueueDao.observeAll(key))
            1 -> collector.emitAll(repo.syncQueueDao.observeCount(key))
            2 -> collector.emitAll(
                repo.syncQueueDao.observeWithStatus(key, SyncQueueEntity.FINAL_STATUSES)
            )
            else -> collector.emitAll(
                repo.syncQueueDao.observeCountWithStatus(key, SyncQueueEntity.FINAL_STATUSES)
            )
        }
    }
}
