/*
 * Where a shop's licence plan comes from; stored by name in the licence preferences.
 */
package app.model

enum class LicenseSource {
    PREMIUM_LOCAL,
    DEMO,
}
