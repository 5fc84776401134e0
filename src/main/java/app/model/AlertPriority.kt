/*
 * How urgent an in-app alert is. Declared from least to most urgent: the alert list sorts by
 * descending ordinal, so CRITICAL alerts come first.
 */
package app.model

enum class AlertPriority {
    INFO,
    SUCCESS,
    WARNING,
    CRITICAL
}
