/*
 * The phases of the first-run walkthrough, in the order the tour visits them: add a product on
 * the dashboard, take a first bill, view the orders, manage customers, store settings, done.
 */
package app.storage

enum class SetupStatus {
    DASHBOARD_ADD_PRODUCT,
    FIRST_BILL_POS,
    VIEW_ORDERS,
    MANAGE_CUSTOMERS,
    STORE_SETTINGS,
    COMPLETED
}
