/*
 * Group an in-app alert belongs to. Within one priority the alert list sorts by descending
 * ordinal, so alerts that need an action come first and the app maker's broadcasts last.
 */
package app.model

enum class AlertCategory {
    OBLELIN,
    BUSINESS,
    SUBSCRIPTION,
    STOCK,
    ACTION_REQUIRED
}
