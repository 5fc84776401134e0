/*
 * Where the dashboard's onboarding card sends the user next: shop settings, the product list or
 * the point of sale.
 */
package app.dashboard

enum class DashboardDestination { SETTINGS, PRODUCTS, POS }

/** The name DashboardUiState uses for the same destinations. */
typealias CategoryRow = DashboardDestination
