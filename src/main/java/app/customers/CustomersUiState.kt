/*
 * Holds the customer list and the IDs of the currently selected customers.
 */
package app.customers

import app.model.CustomerBalance

data class CustomersUiState(
    val customers: List<CustomerBalance>,
    val selectedCustomerIds: Set<String>,
) {
    /** The selected ids, as the delete confirmation counts them. */
    val selectedIds: Set<String> get() = selectedCustomerIds
}

/** The list state the delete button hands to its confirmation (ClickHandler 0). */
typealias CustomerSelectionState = CustomersUiState
