/*
 * The shop's plan as the dashboard shows it (header badge, trial and grace banners, cloud status),
 * in the order DashboardStateBuilder decides it: explore, trial (safe, then warning at 7 days or
 * fewer), expired trial, paid, paid in its grace period.
 */
package app.dashboard

enum class SubscriptionStatus {
    EXPLORE_MODE,
    TRIAL_ACTIVE_SAFE,
    TRIAL_ACTIVE_WARNING,
    TRIAL_EXPIRED,
    PREMIUM,
    PREMIUM_GRACE,
}

/** The name DashboardStateBuilder uses for the same status. */
typealias PlanState = SubscriptionStatus
