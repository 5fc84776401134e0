package app.dashboard

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class DashboardUiStateTest {

    private val now = Calendar.getInstance().apply {
        set(2026, Calendar.MARCH, 10, 15, 0, 0)
    }.timeInMillis
    private val hour = 3_600_000L

    private fun sale(id: String, at: Long, total: Double, status: String = "COMPLETED", payment: String = "PAID") =
        SaleEntity(
            id, id, "shop1", id, total, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
            total, null, "CASH", null, payment, "owner", at, "SYNCED", null, "COUNTER", null, null,
            "POS", status, null, null, null
        )

    private fun product(id: String, stock: Double, type: String = "RETAIL") =
        ProductEntity(
            id = id, shopId = "shop1", name = id, sku = "", barcode = "", price = 10.0,
            stockQuantity = stock, measurementUnit = "UNIT", imagePath = "", isActive = true,
            createdAt = 0L, updatedAt = 0L, syncStatus = "SYNCED", itemType = type
        )

    @Test
    fun todaysFiguresCountOnlyTodaysSalesThatWereNotRefundedOrCancelled() {
        val sales = listOf(
            sale("a", now - hour, 300.0),
            sale("b", now - 2 * hour, 150.0),
            sale("c", now - 3 * hour, 999.0, payment = "REFUNDED"),
            sale("d", now - 4 * hour, 500.0, status = "CANCELLED"),
            sale("e", now - 24 * hour, 700.0) // yesterday
        )
        val state = DashboardUiState.from(
            true, SettingsEntity(shopId = "shop1", shopName = "Corner Store"),
            listOf(product("p1", 2.0), product("p2", 40.0), product("svc", 0.0, "SERVICE")),
            Triple(false, false, null), sales, now
        )
        assertEquals(450.0, state.todaySalesAmount, 0.001)
        assertEquals(2, state.todayOrdersCount)
        assertEquals(225.0, state.todayAvgBillValue, 0.001)
        assertEquals(1, state.lowStockCount)
        assertEquals(5, state.totalSalesCount)
        assertEquals("Corner Store", state.title)
        assertEquals("shop1", state.shopId)
        // The recent orders card: newest first, cancelled sales left out.
        assertEquals(listOf("a", "b", "c", "e"), state.recentOrders.map { (it as DashboardRecentOrderUiModel).receiptNumber })
    }

    @Test
    fun aDayWithoutSalesShowsZeroAverageAndNoShopIsNotLoaded() {
        val state = DashboardUiState.from(false, null, emptyList(), Triple(true, false, "Offline"), emptyList(), now)
        assertEquals(0.0, state.todayAvgBillValue, 0.0)
        assertEquals(0, state.todayOrdersCount)
        assertEquals("Retail POS", state.title)
        assertEquals("Offline", state.syncStatus)
        assertEquals(true, state.hasUpdateAvailable)
        assertEquals(false, state.isShopDataLoaded)
    }
}
