/*
 * One ledger account as the customer detail screen shows it: the customer's identity and the totals
 * of its ledger. Credit entries (sales on credit) raise the due, payments lower it; dueSince is the
 * oldest credit entry while something is due. The ledger holds customer accounts only.
 */
package app.customers

import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity

data class LedgerAccount(
    val customerId: String,
    val name: String,
    val phone: String,
    val type: String,
    val paymentTerms: String?,
    val totalCreditGiven: Double,
    val totalPaid: Double,
    val currentDue: Double,
    val dueSince: Long?,
) {
    companion object {
        fun of(customer: CustomerEntity, entries: List<CustomerLedgerEntity>): LedgerAccount {
            val paid = entries.filter { it.entryType == "PAYMENT" }.sumOf { it.amount }
            val credit = entries.filter { it.entryType != "PAYMENT" }.sumOf { it.amount }
            val due = credit - paid
            val since = if (due > 0.0) entries.filter { it.entryType != "PAYMENT" }.minOfOrNull { it.createdAt } else null
            return LedgerAccount(customer.id, customer.name, customer.phone, "CUSTOMER", null, credit, paid, due, since)
        }
    }
}
