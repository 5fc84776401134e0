/*
 * Sends a sync request for one remote table order from inside a coroutine. The view model's sync
 * manager is read when the coroutine runs, not when this object is built.
 */
package app.pos.ui

import app.remote.RemoteTableOrder
import kotlinx.coroutines.CoroutineScope

/** Forwards [key] and [order] to the view model's sync manager, if one is set. */
class SyncRequestCoroutine(
    val viewModel: PosCartViewModel,
    val key: String,
    val order: RemoteTableOrder,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // The manager is read fresh and null-checked, so if none is set at run time the
                // request is dropped without any error.
                val syncManager = viewModel.syncManager
                if (syncManager != null) {
                    syncManager.syncRequest(key, order)
                }
            }
            else -> {
                val syncManager = viewModel.syncManager
                if (syncManager != null) {
                    syncManager.syncRequest(key, order)
                }
            }
        }
    }
}
