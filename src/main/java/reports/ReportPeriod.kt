/*
 * The periods the reports screen offers; ReportsViewModel2.getDateRange turns each into a
 * ReportRange (ALL_TIME runs from 0 to now).
 */
package reports

enum class ReportPeriod { TODAY, LAST_7_DAYS, LAST_30_DAYS, LAST_3_MONTHS, LAST_1_YEAR, ALL_TIME }
