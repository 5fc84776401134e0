package app.support

import java.util.Locale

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

) {
    /** The status tab in force. */
    val activeFilter: RequestFilter get() = currentFilter

    /** The requests of the chosen tab, grouped by status as the rows show it. */
    val filteredRequests: List<Any>
        get() = if (currentFilter == RequestFilter.ALL) allRequests else allRequests.filter { statusOf(it) == currentFilter }
}

/** NEW and OPEN count as open, CONTACTED and IN_PROGRESS as in progress, RESOLVED and CLOSED as resolved. */
private fun statusOf(request: Any): RequestFilter =
    when (((request as? Map<*, *>)?.get("status") as? String ?: "NEW").uppercase(Locale.ROOT)) {
        "CONTACTED", "IN_PROGRESS" -> RequestFilter.IN_PROGRESS
        "RESOLVED", "CLOSED" -> RequestFilter.RESOLVED
        else -> RequestFilter.OPEN
    }
