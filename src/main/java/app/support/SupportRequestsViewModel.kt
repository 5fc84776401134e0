/*
 * Holds the state for the my-requests list. It starts not loading, with no requests, the ALL
 * filter and the support number from resources, and it launches a refresh as soon as it is
 * constructed.
 */
package app.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.ContextHolder
import app.pos.ui.ShopTaskCoroutine
import app.remote.SupportRequestRepository
import app.repository.AuthRepository
import com.oblelin.pos.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SupportRequestsViewModel(
    val supportRequestRemoteDataSource: SupportRequestRepository,
    val authRepository: AuthRepository,
    val remoteConfigManager: ContextHolder
) : ViewModel() {

    val uiStateFlow: MutableStateFlow<MySupportRequestsUiState>

    val uiState: StateFlow<MySupportRequestsUiState>

    init {
        // Start with the default support number from resources.
        val defaultSupportNumber = remoteConfigManager.context.getString(R.string.whatsapp_support_number_default)
        uiStateFlow = MutableStateFlow(
            MySupportRequestsUiState(
                false, emptyList(), RequestFilter.ALL, defaultSupportNumber
            )
        )
        uiState = uiStateFlow.asStateFlow()
        // Called last so the launched task can already read and replace the state flow.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch(block = ShopTaskCoroutine(23, this))
    }

    fun setFilter(filter: RequestFilter) {
        // copy keeps the loaded requests, and choosing the current filter again gives an equal
        // state, which StateFlow does not re-emit.
        uiStateFlow.value = uiStateFlow.value.copy(currentFilter = filter)
    }

}
