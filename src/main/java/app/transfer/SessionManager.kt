/*
 * Tracks the current session as a state flow that begins inactive; setting or clearing first
 * updates the store, then publishes Active or Inactive.
 */
package app.transfer

import app.license.PurchaseSyncStore
import app.model.ShopInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Holds the current session state.
 *
 * A task is started on [applicationScope] when the manager is created.
 */
class SessionManager(
    val sessionPreferences: PurchaseSyncStore,
     applicationScope: CoroutineScope,
) {
    val sessionState: MutableStateFlow<SessionState> =
        MutableStateFlow<SessionState>(Inactive.initial)

    init {
        applicationScope.launch { sessionPreferences.syncFlow.first()?.let { sessionState.compareAndSet(Inactive.initial, Active(it)) } }
    }

     /**
      * If saveProduct throws, the state stays as it was, since publishing comes only after the
      * save.
      */
     suspend fun setSession(session: ShopInfo) {
        sessionPreferences.saveProduct(session)
        sessionState.value = Active(session)
    }

     suspend fun clearSession() {
        sessionPreferences.clearProductDrafts()
        sessionState.value = Inactive.cleared
    }

    /**
     * Takes one snapshot of the flow, so a concurrent change cannot slip between the type check
     * and the read.
     */
    fun getActiveSession(): ShopInfo? = when (val current = sessionState.value) {
        is Active -> current.session
        else -> null
    }
}
