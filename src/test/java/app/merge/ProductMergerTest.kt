/*
 * Checks ProductMerger.merge, which decides what a product becomes when a cloud copy meets the
 * local row. The arguments are the cloud product, the local one (or null for a new product), the
 * local stock movements not yet sent, whether the cloud purchase price is usable, whether the
 * cloud document carried stock, and whether the product is being reactivated. The outcomes shown
 * are: local wins outright, cloud fields win with stock adjusted, or local values fill in for
 * missing cloud fields.
 */
package app.merge

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ProductMergerTest {
    /**
     * Builds two versions of the same id p1 that differ only in name, stock, timestamp, sync state
     * and purchase price.
     */
    private fun product(name: String, stock: Double, updatedAt: Long, syncStatus: String, purchasePrice: Double = 5.0) =
        ProductEntity(
            id = "p1", shopId = "s1", name = name, sku = "", barcode = "", price = 10.0, purchasePrice = purchasePrice,
            stockQuantity = stock, measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1L,
            updatedAt = updatedAt, syncStatus = syncStatus,
        )

    @Test
    fun unsentLocalEditsNewerThanTheCloudWinUnlessReactivated() {
        val local = product("Local name", 4.0, updatedAt = 200L, syncStatus = "PENDING")
        val remote = product("Cloud name", 9.0, updatedAt = 100L, syncStatus = "SYNCED")
        // The local row is PENDING and newer (200 against 100), so merge returns that very
        // instance unchanged.
        assertSame(local, ProductMerger.merge(remote, local, 0.0, true, true, reactivate = false))
        // Reactivation overrides the newer local edit and takes the cloud name.
        assertEquals("Cloud name", ProductMerger.merge(remote, local, 0.0, true, true, reactivate = true).name)
    }

    @Test
    fun cloudStockCarriesUnsentMovementsAndMissingFieldsKeepLocalValues() {
        val local = product("Tea", 4.0, updatedAt = 100L, syncStatus = "SYNCED", purchasePrice = 7.0)
        val remote = product("Tea", 9.0, updatedAt = 200L, syncStatus = "SYNCED", purchasePrice = 0.0)
        // Cloud stock 9 plus the unsent movement of -2 gives 7. The cloud purchase price of 0.0 is
        // marked unusable, so the local 7.0 is kept.
        val withStock = ProductMerger.merge(remote, local, -2.0, remotePurchasePriceValid = false, remoteStockPresent = true, reactivate = false)
        assertEquals(7.0, withStock.stockQuantity, 0.0)
        assertEquals(7.0, withStock.purchasePrice, 0.0)
        // A document without stock leaves the local stock as it is; a new product starts from the cloud stock.
        assertEquals(4.0, ProductMerger.merge(remote, local, -2.0, true, remoteStockPresent = false, reactivate = false).stockQuantity, 0.0)
        // With no local row, the cloud stock of 9 is taken as it is.
        assertEquals(9.0, ProductMerger.merge(remote, null, 0.0, true, true, false).stockQuantity, 0.0)
    }
}
