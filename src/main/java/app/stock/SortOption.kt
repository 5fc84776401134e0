/*
 * Sort order of the stock audit list, chosen from the audit screen's sort menu.
 */
package app.stock

enum class SortOption {
    BY_NAME,
    BY_SKU,
    BY_EXPECTED_QTY,
    BY_VARIANCE,
    BY_CATEGORY
}
