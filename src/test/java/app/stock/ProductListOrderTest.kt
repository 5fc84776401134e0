/*
 * Checks ProductFilterMode.matches and the SortCriteria comparators on three fixed products as
 * plain JVM code, with no Android runtime. The fixtures differ so that every criterion gives its
 * own order: tea has zero stock and the newest date, bread is the only PENDING one, and apples has
 * the highest price and a fractional stock.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The product list's filter chips and sort menu, as the list view model applies them to the shop's products. */
class ProductListOrderTest {

    /**
     * Only name, price, stock, createdAt and syncStatus vary between fixtures; every other field
     * is the same for all three.
     */
    private fun product(id: String, name: String, price: Double, stock: Double, createdAt: Long, syncStatus: String) = ProductEntity(
        id = id, shopId = "S1", name = name, sku = "SKU-$id", barcode = "", price = price, stockQuantity = stock,
        measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = createdAt, updatedAt = createdAt, syncStatus = syncStatus
    )

    private val tea = product("1", "tea", 40.0, 0.0, 300L, "SYNCED")
    private val bread = product("2", "Bread", 25.0, 12.0, 100L, "PENDING")
    private val apples = product("3", "Apples", 120.0, 3.5, 200L, "SYNCED")
    private val all = listOf(tea, bread, apples)

    private fun ids(list: List<ProductEntity>) = list.map { it.id }

    @Test
    fun filterChipsKeepProductsByStockAndSyncState() {
        assertEquals(listOf("1", "2", "3"), ids(all.filter(ProductFilterMode.ALL::matches)))
        // In stock keeps bread's 12.0 and apples' 3.5; tea's 0.0 falls out and is the only product
        // OUT_OF_STOCK keeps.
        assertEquals(listOf("2", "3"), ids(all.filter(ProductFilterMode.IN_STOCK::matches)))
        assertEquals(listOf("1"), ids(all.filter(ProductFilterMode.OUT_OF_STOCK::matches)))
        // ONLINE_ONLY keeps the two SYNCED products and drops bread, which is PENDING.
        assertEquals(listOf("1", "3"), ids(all.filter(ProductFilterMode.ONLINE_ONLY::matches)))
    }

    @Test
    fun sortMenuOrdersByNameIgnoringCasePriceStockDateAndSyncState() {
        assertEquals(listOf("3", "2", "1"), ids(all.sortedWith(SortCriteria.NAME_ASC.comparator)))
        assertEquals(listOf("1", "2", "3"), ids(all.sortedWith(SortCriteria.NAME_DESC.comparator)))
        // By price: 25 (bread), 40 (tea), 120 (apples).
        assertEquals(listOf("2", "1", "3"), ids(all.sortedWith(SortCriteria.PRICE_LOW_TO_HIGH.comparator)))
        assertEquals(listOf("3", "1", "2"), ids(all.sortedWith(SortCriteria.PRICE_HIGH_TO_LOW.comparator)))
        // By stock: 0.0 (tea), 3.5 (apples), 12.0 (bread).
        assertEquals(listOf("1", "3", "2"), ids(all.sortedWith(SortCriteria.QUANTITY_LOW_TO_HIGH.comparator)))
        assertEquals(listOf("2", "3", "1"), ids(all.sortedWith(SortCriteria.QUANTITY_HIGH_TO_LOW.comparator)))
        // By createdAt: 300 (tea), 200 (apples), 100 (bread), newest first.
        assertEquals(listOf("1", "3", "2"), ids(all.sortedWith(SortCriteria.DATE_NEWEST.comparator)))
        assertEquals(listOf("2", "3", "1"), ids(all.sortedWith(SortCriteria.DATE_OLDEST.comparator)))
        // Products still waiting to sync come first.
        assertEquals("2", all.sortedWith(SortCriteria.SYNCED_STATUS.comparator).first().id)
    }
}
