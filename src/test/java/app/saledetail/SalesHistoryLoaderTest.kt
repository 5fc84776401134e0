/*
 * Creates three real sales through SalesRepository, then calls SalesHistoryLoader directly and
 * asserts on the SalesHistoryUiState it returns. The loader is given the sales, a customer-name
 * map, default settings, a search query and a filter. It is built from a SaleDetailViewModel wired
 * to the graph's repositories, a DataExporter and a CustomerManager. The tests drive only the
 * loader, not the view model's own loading. The result shows today's totals by tender and which
 * sale rows pass the filter and the search.
 */
package app.saledetail

import app.model.CartItem
import app.pos.ui.BillTotals
import app.repository.CustomerManager
import app.repository.DataExporter
import app.repository.DuesRecoveryRepository
import app.repository.RepositoryGraph
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sales history screen's state: today's sums by tender and the payment and search filters over stored sales. */
@RunWith(RobolectricTestRunner::class)
class SalesHistoryLoaderTest {
    private val shop = "shop-hist"
    private val graph = RepositoryGraph(shop)
    private val db = graph.database
    private val vm = SaleDetailViewModel(
        graph.salesRepository, graph.authRepository, graph.licenseRepository,
        DataExporter(
            graph.authRepository, db.productDao(), db.saleDao(), db.saleItemDao(), db.stockMovementDao(), db.customerDao(),
            db.customerLedgerDao(), db.settingsDao(), db.salePaymentDao(), db.expenseDao(), db.cashShiftDao(), db.categoryDao(), db.purchaseDao(),
        ),
        graph.settingsManager,
        CustomerManager(
            db, db.customerDao(), db.customerLedgerDao(), db.saleDao(), graph.authRepository, graph.syncScheduler,
            DuesRecoveryRepository(graph.context, graph.authRepository), graph.settingsManager,
        ),
        graph.syncScheduler,
    )

    @After
    fun close() = graph.close()

    /**
     * Sells one tea at the given amount, with every total set to that amount. It returns the
     * stored row so that its real id and receipt number can be used.
     */
    private fun sell(mode: String, amount: Double, customerId: String? = null, status: String = "PAID"): SaleEntity = runBlocking {
        val totals = BillTotals(amount, 0.0, amount, 0.0, amount, 0.0, 0.0, amount)
        val id = graph.salesRepository.createSale(listOf(CartItem("p1", "Tea", amount, quantity = 1.0)), mode, totals,
            customerId = customerId, paymentStatus = status).getOrThrow()
        graph.salesRepository.getSaleById(id)!!
    }

    /**
     * The map gives customer c1 the name "Joanna", which is the only name the search can match.
     */
    private fun load(sales: List<SaleEntity>, query: String, filter: SaleFilter) = runBlocking {
        SalesHistoryLoader(vm).invoke(sales to mapOf("c1" to "Joanna"), SettingsEntity(shopId = shop), emptySet(), query, filter)
    }

    /**
     * Only SaleRow items are counted; any other kind of item in the list is skipped.
     */
    private fun SalesHistoryUiState.shownIds() = items.filterIsInstance<SaleRow>().map { it.sale.id }.toSet()

    @Test
    fun todaysSumsAndThePaymentAndSearchFilters() {
        runBlocking {
            // Stock of 100 covers the three one-unit sales.
            db.productDao().insertAll(listOf(ProductEntity(
                id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 100.0,
                measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
            )))
        }
        // The three sales total 10.0 in cash, 20.0 by UPI and 30.0 in cash but unpaid, for
        // customer c1.
        val cash = sell("CASH", 10.0)
        val upi = sell("UPI", 20.0)
        val credit = sell("CASH", 30.0, customerId = "c1", status = "UNPAID")
        val sales = listOf(cash, upi, credit)

        val all = load(sales, "", SaleFilter.ALL)
        assertEquals(3, all.saleCount)
        // The day's total is 10 + 20 + 30 = 60.
        assertEquals(60.0, all.todayTotal, 0.001)
        // An unpaid cash sale counts as cash and as credit.
        assertEquals(40.0, all.todayCash, 0.001)
        // UPI holds only the 20.0 sale.
        assertEquals(20.0, all.todayUpi, 0.001)
        // Credit holds only the unpaid 30.0.
        assertEquals(30.0, all.todayCredit, 0.001)
        assertEquals(setOf(cash.id, upi.id, credit.id), all.shownIds())

        // The CASH filter shows both cash-mode sales, including the unpaid one.
        assertEquals(setOf(cash.id, credit.id), load(sales, "", SaleFilter.CASH).shownIds())
        assertEquals(setOf(upi.id), load(sales, "", SaleFilter.UPI).shownIds())
        // The CREDIT filter shows only the unpaid sale.
        assertEquals(setOf(credit.id), load(sales, "", SaleFilter.CREDIT).shownIds())
        // The search matches the customer's name, ignoring case, or the receipt number.
        assertEquals(setOf(credit.id), load(sales, "ann", SaleFilter.ALL).shownIds())
        // The UPI sale's own receipt number finds just that sale.
        assertEquals(setOf(upi.id), load(sales, upi.receiptNumber, SaleFilter.ALL).shownIds())
        // The filter and the search both apply. "ann" matches only the credit sale, which is not
        // UPI, so nothing is shown.
        assertEquals(emptySet<String>(), load(sales, "ann", SaleFilter.UPI).shownIds())
    }
}
