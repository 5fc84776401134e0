/*
 * Sort order of the global catalogue list, chosen from the sort menu (SortMenuItemClickListener).
 */
package app.catalogue

enum class SortOrder {
    DEFAULT,
    NAME_ASC,
    PRICE_LOW_HIGH,
    PRICE_HIGH_LOW
}
