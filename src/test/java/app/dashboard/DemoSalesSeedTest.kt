/*
 * Checks the one-time seeding of a first day of demo sales. Each seed call builds a graph for one
 * shop id, adds two products (Tea at 20, Bun at 15), points a SessionManager at that shop and runs
 * seedOnboardingDemoSales twice with the same session, sales repository and CustomerManager. The
 * explore-store id must get exactly one paid and one credit sale, and any other shop id must get
 * none. Every graph made is closed after the test.
 */
package app.dashboard

import app.model.ShopInfo
import app.repository.CustomerManager
import app.repository.DuesRecoveryRepository
import app.repository.RepositoryGraph
import app.transfer.SessionManager
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard's start-up seeding (DashboardViewModel init): an explore-mode store gets a first day of sales, once. */
@RunWith(RobolectricTestRunner::class)
class DemoSalesSeedTest {
    /**
     * Kept as a list because a single test seeds two shops.
     */
    private val graphs = mutableListOf<RepositoryGraph>()

    @After
    fun close() = graphs.forEach { it.close() }

    private fun seed(shopId: String): RepositoryGraph = RepositoryGraph(shopId).also { graph ->
        graphs += graph
        runBlocking {
            // mapIndexed gives the products the ids p0 and p1 and the SKUs S0 and S1.
            graph.database.productDao().insertAll(listOf("Tea" to 20.0, "Bun" to 15.0).mapIndexed { i, (name, price) ->
                ProductEntity(
                    id = "p$i", shopId = shopId, name = name, sku = "S$i", barcode = "", price = price, stockQuantity = 10.0,
                    measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
                )
            })
            val session = SessionManager(graph.purchaseSyncStore, graph.scope)
            // The session names the shop the seeding works on, so the shop id here decides whether
            // any sales are created.
            session.setSession(ShopInfo("user", "owner@example.com", shopId, ""))
            val customers = CustomerManager(
                graph.database, graph.database.customerDao(), graph.database.customerLedgerDao(), graph.database.saleDao(),
                graph.authRepository, graph.syncScheduler, DuesRecoveryRepository(graph.context, graph.authRepository),
                graph.settingsManager,
            )
            seedOnboardingDemoSales(session, graph.salesRepository, customers)
            // Running it twice checks that a repeat adds nothing: the test still expects exactly
            // two sales.
            seedOnboardingDemoSales(session, graph.salesRepository, customers) // a second start adds nothing
        }
    }

    @Test
    fun exploreStoreGetsOnePaidAndOneCreditSaleAndARealShopNone() = runBlocking {
        val demo = seed("local_demo_store")
        val sales = demo.salesRepository.observeSales().first()
        assertEquals(2, sales.size)
        val paid = sales.single { it.paymentStatus == "PAID" }
        val credit = sales.single { it.paymentStatus == "UNPAID" }
        // 35 is the sum of the two seeded prices, 20 + 15.
        assertEquals(35.0, paid.totalAmount, 0.001)
        // The credit sale takes the first line of the store's product list.
        val first = demo.database.productDao().getActiveProducts("local_demo_store").first()
        // The credit sale is worth exactly the price of whichever product getActiveProducts
        // returns first.
        assertEquals(first.price, credit.totalAmount, 0.001)
        assertTrue(credit.customerId!!.isNotBlank())

        val real = seed("shop-real")
        // A shop that is not the explore store gets no seeded sales, even after two runs.
        assertTrue(real.salesRepository.observeSales().first().isEmpty())
    }
}
