package app.support

/**
 * UI state for the user-facing "My Support Requests" list.
 *
 * [allRequests] holds the loaded requests; [currentFilter] is the filter chosen
 * through [SupportRequestsViewModel.setFilter].
 */
data class MySupportRequestsUiState(
    val isLoading: Boolean,
    val allRequests: List<Any>,
    val currentFilter: RequestFilter,
    val whatsappNumber: String

)
