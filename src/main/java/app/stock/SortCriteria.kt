/*
 * Orders of the product list screen's sort menu (menu items 1 to 9), each with the comparator that
 * puts the products in that order.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

enum class SortCriteria(val comparator: Comparator<ProductEntity>) {
    NAME_ASC(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }),
    NAME_DESC(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.name }),
    PRICE_LOW_TO_HIGH(compareBy { it.price }),
    PRICE_HIGH_TO_LOW(compareByDescending { it.price }),
    QUANTITY_LOW_TO_HIGH(compareBy { it.stockQuantity }),
    QUANTITY_HIGH_TO_LOW(compareByDescending { it.stockQuantity }),
    // Products still waiting to sync come first.
    SYNCED_STATUS(compareBy { it.syncStatus == "SYNCED" }),
    DATE_NEWEST(compareByDescending { it.createdAt }),
    DATE_OLDEST(compareBy { it.createdAt })
}
