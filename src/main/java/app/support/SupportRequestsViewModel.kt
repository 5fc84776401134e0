/*
 * Holds the state for the my-requests list. It starts not loading, with no requests, the ALL
 * filter and the support number from resources, and it launches a refresh as soon as it is
 * constructed.
 */
package app.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.ContextHolder
import com.oblelin.datafleepos.ui.support.SupportRequestsEvent
import kotlinx.coroutines.flow.first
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
        viewModelScope.launch {
            uiStateFlow.value = uiStateFlow.value.copy(isLoading = true)
            val shopId = authRepository.licensePreferences.first()?.shopId ?: ""
            // Offline, the requests cached on this device stand in for the remote list.
            val requests = runCatching { supportRequestRemoteDataSource.fetchRequests(shopId) }
                .getOrElse { supportRequestRemoteDataSource.loadCachedRequests(shopId) }
                .filterNot { supportRequestRemoteDataSource.isArchived(shopId, it) }
            uiStateFlow.value = uiStateFlow.value.copy(isLoading = false, allRequests = requests)
        }
    }

    /** The request the user last tapped or opened, by document id. */
    var selectedRequestId: String? = null

    /** Hides the request (a row map) from this shop's list, then reloads the list. */
    fun archiveRequest(item: Map<*, *>) {
        viewModelScope.launch {
            val shopId = authRepository.licensePreferences.first()?.shopId ?: return@launch
            supportRequestRemoteDataSource.archiveRequest(
                shopId,
                item["id"] as? String ?: "",
                (item["createdAt"] as? Number)?.toLong() ?: 0L,
                item["message"] as? String ?: "",
            )
            refresh()
        }
    }

    fun onEvent(event: SupportRequestsEvent) {
        when (event) {
            SupportRequestsEvent.FilterAll -> setFilter(RequestFilter.ALL)
            SupportRequestsEvent.FilterOpen -> setFilter(RequestFilter.OPEN)
            SupportRequestsEvent.FilterInProgress -> setFilter(RequestFilter.IN_PROGRESS)
            SupportRequestsEvent.FilterResolved -> setFilter(RequestFilter.RESOLVED)
            is SupportRequestsEvent.SelectRequest -> selectedRequestId = event.requestId
            is SupportRequestsEvent.OpenRequest -> selectedRequestId = event.requestId
        }
    }

    fun setFilter(filter: RequestFilter) {
        // copy keeps the loaded requests, and choosing the current filter again gives an equal
        // state, which StateFlow does not re-emit.
        uiStateFlow.value = uiStateFlow.value.copy(currentFilter = filter)
    }

}
