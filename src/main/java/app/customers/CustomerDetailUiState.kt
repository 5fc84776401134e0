/*
 * Holds one customer's balance, which may be null, and their ledger entries.
 */
package app.customers

import app.model.CustomerBalance
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity

data class CustomerDetailUiState(
    val customerBalance: CustomerBalance?,
    val ledgerEntries: List<CustomerLedgerEntity>
)
