/*
 * What tapping an in-app alert opens; NONE leaves the alert without an action.
 */
package app.model

enum class AlertAction {
    NONE,
    NAVIGATE_UPGRADE,
    NAVIGATE_PRODUCTS,
    NAVIGATE_PRODUCT_EDIT,
    NAVIGATE_ORDERS,
    NAVIGATE_SUPPORT,
    NAVIGATE_ABOUT
}
