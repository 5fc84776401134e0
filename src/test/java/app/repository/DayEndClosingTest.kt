/*
 * Runs one whole shift against RepositoryGraph's Room database. The shift opens with a float,
 * records a cash sale and a cash expense, and then closes with a counted amount. ShiftRepository
 * is built from the graph's DAOs, auth and settings. Its report is checked for cash sales, cash
 * expenses, expected cash and variance. It allows one open shift at a time, so opening twice and
 * closing twice both fail.
 */
package app.repository

import app.model.CartItem
import app.pos.ui.BillTotals
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The day-end closing (DayEndViewModel.closeShift's repository job): expected drawer cash against the counted cash. */
@RunWith(RobolectricTestRunner::class)
class DayEndClosingTest {
    private val shop = "shop-dayend"
    private val graph = RepositoryGraph(shop)
    private val shifts = ShiftRepository(
        graph.database.cashShiftDao(), graph.database.salePaymentDao(), graph.database.expenseDao(),
        graph.database.saleDao(), graph.authRepository, graph.settingsManager,
    )

    @After
    fun close() = graph.close()

    @Test
    fun closingComparesCountedCashWithFloatPlusCashSalesLessCashExpenses() = runBlocking {
        shifts.openShift(500.0).getOrThrow()
        assertTrue(shifts.openShift(100.0).isFailure) // one open shift per shop
        // These short sleeps keep the opening, the sale and the expense at distinct millisecond
        // timestamps.
        Thread.sleep(5)
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 10.0,
            measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        // Three teas at 20.0 paid CASH make 60.0 of cash sales; the BillTotals figures carry the
        // same 60.0.
        graph.salesRepository.createSale(
            listOf(CartItem("p1", "Tea", 20.0, quantity = 3.0)), "CASH",
            BillTotals(60.0, 0.0, 60.0, 0.0, 60.0, 0.0, 0.0, 60.0),
        ).getOrThrow()
        // The expense is paid from CASH and dated now by its last argument, so it is counted
        // against this shift's drawer.
        graph.database.expenseDao().insert(
            ExpenseEntity("e1", shop, 20.0, 2000L, "Tea leaves", "CASH", "", System.currentTimeMillis())
        )
        Thread.sleep(5)

        val report = shifts.closeShift(530.0).getOrThrow()
        assertEquals(60.0, report.cashSales, 0.001)
        assertEquals(20.0, report.cashExpenses, 0.001)
        // 500.0 float + 60.0 cash sales - 20.0 cash expenses = 540.0.
        assertEquals(540.0, report.expectedCash, 0.001)
        // Counted 530.0 minus expected 540.0 gives -10.0.
        assertEquals(-10.0, report.variance!!, 0.001) // a shortage of 10
        assertTrue(shifts.closeShift(530.0).isFailure) // nothing left open to close
    }
}
