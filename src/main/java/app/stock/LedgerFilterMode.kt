/*
 * Which rows the stock audit list shows: all products, those not yet counted, those whose count
 * differs from the stock, those counted, or those added during the audit.
 */
package app.stock

enum class LedgerFilterMode {
    ALL,
    NOT_COUNTED,
    DISCREPANCIES,
    COUNTED,
    NEW_ITEMS
}
