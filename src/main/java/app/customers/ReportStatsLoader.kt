/*
 * The reports screen's stats load, kept beside LoadCustomerStatsCoroutine (whose percentChange it
 * uses). It is out of the build: it was written against another ReportsViewModel2 (a public
 * licenseRepository, a writable uiState) and another ReportSummary (totalSales, saleCount,
 * categorySales), and ReportsViewModel2.refresh does this work in the built code.
 */
package app.customers

import app.customers.LoadCustomerStatsCoroutine.percentChange
import reports.ReportPeriod
import reports.ReportsUiState
import reports.ReportsViewModel2

suspend fun LoadCustomerStatsCoroutine.loadStats(reportsViewModel2: ReportsViewModel2) {
    // Gate page data — lock UI for unpaid users
    val license = reportsViewModel2.licenseRepository?.getLicense()
    // A missing license or license repository does not lock the screen; only a license that
    // exists and is unpaid does. The locked state replaces every other field with its default.
    if (license != null && !license.isPaid) {
        reportsViewModel2.uiState.value = ReportsUiState(isLocked = true)
        return
    }

    val range = reportsViewModel2.periodRange(reportsViewModel2.selectedPeriod)
    val summary = reportsViewModel2.reportsRepository.loadSummary(
        startTime = range.startTime,
        endTime = range.endTime,
        topLimit = 50
    )
    // Derive credit total from payment breakdown for PAY_LATER
    val totalCredit = summary.paymentBreakdown
        .filter { it.paymentMode == "PAY_LATER" }
        .sumOf { it.totalAmount }

    // Compare against the preceding period of the same length
    val periodMs = when (reportsViewModel2.selectedPeriod) {
        // These are fixed day counts, so MONTH is always 30 days and YEAR 365, whatever the
        // calendar range covers.
        ReportPeriod.DAY     -> 86_400_000L
        ReportPeriod.WEEK    -> 7 * 86_400_000L
        ReportPeriod.MONTH   -> 30 * 86_400_000L
        ReportPeriod.QUARTER -> 90 * 86_400_000L
        ReportPeriod.YEAR    -> 365 * 86_400_000L
        ReportPeriod.ALL_TIME -> 0L // not used — ALL_TIME skips the comparison query
    }
    // For DAY with a current range starting at S, the prior window runs from S - 86,400,000 to
    // S - 1, ending one millisecond before the current one starts.
    val prevStart = range.startTime - periodMs
    val prevEnd = range.startTime - 1L
    // ALL_TIME has no prior period — skip the comparison query
    val isAllTime = reportsViewModel2.selectedPeriod == ReportPeriod.ALL_TIME
    val prevSummary = if (isAllTime) null else reportsViewModel2.reportsRepository.loadSummary(
        startTime = prevStart, endTime = prevEnd, topLimit = 50
    )
    // Without a prior summary the prior credit is 0.0, and it is only used when prevSummary
    // exists.
    val prevCredit = prevSummary?.paymentBreakdown?.filter { it.paymentMode == "PAY_LATER" }?.sumOf { it.totalAmount } ?: 0.0

    // Zero sales give an average of 0.0 instead of dividing by zero. Sales of 1000.0 over 4
    // bills give 250.0.
    val avgSale = if (summary.saleCount > 0) summary.totalSales / summary.saleCount else 0.0
    val prevAvgSale = if (prevSummary != null && prevSummary.saleCount > 0) prevSummary.totalSales / prevSummary.saleCount else 0.0

    // The whole state is replaced in one assignment, and any field not passed takes its
    // default.
    reportsViewModel2.uiState.value = ReportsUiState(
            rangeDurationLabel = range.durationLabel,
            compareLabel = range.compareLabel,
            totalSales = summary.totalSales,
            totalProfit = summary.totalProfit,
            profitCoverage = summary.profitCoverage,
            saleCount = summary.saleCount,
            averageSale = avgSale,
            creditTotal = totalCredit,
            itemsSold = summary.itemsSold,

            // Comparison: null when no prior period (ALL_TIME)
            trendSales = prevSummary?.let {
                percentChange(
                    reportsViewModel2,
                    summary.totalSales,
                    it.totalSales
                )
            },
            trendProfit = prevSummary?.let {
                percentChange(
                    reportsViewModel2,
                    summary.totalProfit,
                    it.totalProfit
                )
            },
            trendBills = prevSummary?.let {
                // Bill counts are compared as doubles, so 12 bills against 8 gives 50.0.
                percentChange(
                    reportsViewModel2,
                    summary.saleCount.toDouble(),
                    it.saleCount.toDouble()
                )
            },
            trendAvgBill = prevSummary?.let { percentChange(reportsViewModel2, avgSale, prevAvgSale) },
            trendCredit = prevSummary?.let { percentChange(reportsViewModel2, totalCredit, prevCredit) },


            paymentBreakdown = summary.paymentBreakdown,
            dailySales = summary.dailySales,
            topSellingItems = summary.topSellingItems,
            categorySales = summary.categorySales,
            selectedPeriod = reportsViewModel2.selectedPeriod
        )
}
