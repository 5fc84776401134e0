/*
 * Holds the customer list and the IDs of the currently selected customers.
 */
package app.customers

import app.model.CustomerBalance

data class CustomersUiState(
    val customers: List<CustomerBalance>,
    val selectedCustomerIds: Set<String>,
)
