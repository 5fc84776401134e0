/*
 * What tapping an in-app alert opens; NONE leaves the alert without an action. The order is the
 * one its readers map by ordinal (the notification centre's rows, DispatchingFunction kind 5, and
 * ActionHandler kind 0): product list, product edit, sales history, customers, plans, About, sync
 * queue, none, orders, support requests.
 */
package app.model

enum class AlertAction {
    NAVIGATE_PRODUCTS,
    NAVIGATE_PRODUCT_EDIT,
    NAVIGATE_SALES_HISTORY,
    NAVIGATE_CUSTOMERS,
    NAVIGATE_UPGRADE,
    NAVIGATE_ABOUT,
    NAVIGATE_SYNC_QUEUE,
    NONE,
    NAVIGATE_ORDERS,
    NAVIGATE_SUPPORT
}
