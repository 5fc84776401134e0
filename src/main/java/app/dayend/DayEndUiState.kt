/*
 * Holds one snapshot of the day-end screen, replaced whole on each emission.
 */
package app.dayend

import app.model.ZReportData

data class DayEndUiState(
    val hasOpenShift: Boolean,
    val report: ZReportData?,
    val recentShifts: List<Any?>,
    val currencyCode: String
)
