/*
 * Holds report and ledger helpers that take a view model as a parameter and work on its fields.
 * loadStats checks the license, loads a summary for the selected period and one for the period
 * before it, then writes a single ReportsUiState whose trend fields come from percentChange.
 * recordPayment passes a payment to the ledger repository of the given CustomerDetailViewModel.
 */
package app.customers

import reports.ReportPeriod
import reports.ReportsViewModel2

object LoadCustomerStatsCoroutine {

    fun percentChange(
        reportsViewModel2: ReportsViewModel2,
        current: Double,
        previous: Double
    ): Double? {
        // All-time period has no prior period to compare against
        if (reportsViewModel2.selectedPeriod == ReportPeriod.ALL_TIME) return null
        // A zero previous value would divide by zero, so any growth from zero reports 100.0.
        // Otherwise current 150 against previous 100 gives 50.0, and current 50 gives -50.0.
        if (previous == 0.0) return if (current > 0.0) 100.0 else 0.0
        return ((current - previous) / previous) * 100.0
    }

    suspend fun recordPayment(
        customerDetailViewModel: CustomerDetailViewModel,
        amount: Double,
        note: String
    ) {
        // Failures propagate to the caller; the stored entry is not used
        runCatching {
            customerDetailViewModel.customerLedgerRepository.recordPayment(
                amount, customerDetailViewModel.customerId, note, null
            )
        }.getOrThrow()
    }
}
