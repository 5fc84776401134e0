package reports

import android.os.Looper
import app.currency.ConnectivityObserver
import app.model.CartItem
import app.pos.ui.BillTotals
import app.repository.RepositoryGraph
import app.repository.SalesRepository2
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The daily sales report (ReportsViewModel, the DailySalesFragment's view model): a day's takings by payment mode. */
@RunWith(RobolectricTestRunner::class)
class DailySalesReportTest {
    private val shop = "shop-daily"
    private val graph = RepositoryGraph(shop)

    @After
    fun close() = graph.close()

    @Test
    fun theDaySplitsIntoCashUpiAndPayLaterSharesAndAnEarlierDayIsEmpty() {
        runBlocking {
            graph.database.productDao().insertAll(listOf(ProductEntity(
                id = "p1", shopId = shop, name = "Rice", sku = "R1", barcode = "", price = 50.0, stockQuantity = 100.0,
                measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
            )))
            for ((mode, qty) in listOf("CASH" to 2.0, "UPI_QR" to 1.0, "PAY_LATER" to 1.0)) {
                val total = 50.0 * qty
                graph.salesRepository.createSale(
                    listOf(CartItem("p1", "Rice", 50.0, quantity = qty)), mode,
                    BillTotals(total, 0.0, total, 0.0, total, 0.0, 0.0, total),
                    paymentStatus = if (mode == "PAY_LATER") "UNPAID" else "PAID",
                ).getOrThrow()
            }
        }
        val vm = ReportsViewModel(SalesRepository2(graph.database.saleDao(), ConnectivityObserver(), graph.authRepository), graph.salesRepository)
        fun settle(done: () -> Boolean) {
            var waited = 0
            while (!done() && waited++ < 100) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        settle { vm.uiState.value.sales.size == 3 }
        val day = vm.uiState.value
        assertEquals(200.0, day.totalAmount, 0.001)
        assertEquals(3, day.billsCount)
        assertEquals(200.0 / 3, day.avgAmount, 0.001)
        assertEquals(100.0, day.cashTotal, 0.001)
        assertEquals(50.0, day.cashPct, 0.001)
        assertEquals(25.0, day.upiPct, 0.001)
        assertEquals(50.0, day.creditTotal, 0.001)

        vm.setDate(LocalDate.now().minusDays(1))
        settle { vm.uiState.value.sales.isEmpty() && vm.uiState.value.billsCount == 0 }
        assertEquals(0.0, vm.uiState.value.totalAmount, 0.001)
        assertEquals(0.0, vm.uiState.value.cashPct, 0.001)
    }
}
