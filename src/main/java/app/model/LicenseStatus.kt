/*
 * Status of a shop's licence: trial, premium, custom plan, demo or blocked.
 */
package app.model

enum class LicenseStatus {
    TRIAL_ACTIVE,
    TRIAL_EXPIRED,
    PREMIUM_ACTIVE,
    PREMIUM_EXPIRED,
    CUSTOM_ACTIVE,
    DEMO,
    BLOCKED,
}
