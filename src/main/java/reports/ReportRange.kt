/*
 * Holds a report's time window in milliseconds, with its duration and comparison labels.
 */
package reports

data class ReportRange(
    val startTime: Long,
    val endTime: Long,
    val durationLabel: String,
    val compareLabel: String
)
