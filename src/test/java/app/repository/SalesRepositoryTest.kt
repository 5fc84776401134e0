/*
 * Each test builds a RepositoryGraph, seeds product p1 where stock matters, and calls
 * SalesRepository's createSale and markAsPaid. It then reads the results back through the DAOs and
 * the sync queue. Sales, payments, ledger balances, stock and queue entries are all checked. The
 * graph is closed after each test.
 */
package app.repository

import app.model.CartItem
import app.pos.ui.BillTotals
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The checkout job through SalesRepository on the app's Room database: stock, payments, ledger, sync queue. */
@RunWith(RobolectricTestRunner::class)
class SalesRepositoryTest {
    private val graph = RepositoryGraph("shop-sales")
    /**
     * Matches the graph's shop id, so the DAO reads below query the shop the session was saved
     * for.
     */
    private val shop = "shop-sales"

    @After
    fun close() = graph.close()

    /**
     * Inserts p1 at price 20.0 with the given stock, replacing the whole product list with this
     * one row.
     */
    private fun seedTea(stock: Double) = runBlocking {
        graph.database.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = stock,
            measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
    }

    /**
     * Three teas at 20.0 each come to 60.0.
     */
    private val threeTeas = listOf(CartItem("p1", "Tea", 20.0, quantity = 3.0))
    /**
     * Every amount here agrees with the cart's 60.0 total.
     */
    private val sixty = BillTotals(60.0, 0.0, 60.0, 0.0, 60.0, 0.0, 0.0, 60.0)

    @Test
    fun aPaidSaleIsStoredWithItsPaymentLowersStockAndIsQueuedForSync() = runBlocking {
        seedTea(10.0)
        // createSale returns a Result holding the new sale id; getOrThrow rethrows a failure.
        val saleId = graph.salesRepository.createSale(threeTeas, "CASH", sixty).getOrThrow()

        val sale = graph.salesRepository.getSaleById(saleId)!!
        assertEquals("COMPLETED", sale.status)
        assertEquals("PAID", sale.paymentStatus)
        assertEquals(60.0, sale.totalAmount, 0.001)
        assertEquals(listOf(3.0), graph.salesRepository.getSaleItems(saleId).map { it.quantity })
        val payments = graph.database.salePaymentDao().getPaymentsForSale(shop, saleId)
        assertEquals(listOf("CASH" to 60.0), payments.map { it.method to it.amount })
        // The stock is 10 − 3 = 7.
        assertEquals(7.0, graph.database.productDao().getProductsByIds(shop, listOf("p1")).single().stockQuantity, 0.001)
        // The sync queue must hold a SALE entry for this sale's id.
        assertTrue(graph.saleSyncRepository.getPendingItems(shop).any { it.entityType == "SALE" && it.entityId == saleId })
    }

    @Test
    fun aCreditSaleGoesOnTheCustomersLedgerAndItsSettlementClearsIt() = runBlocking {
        seedTea(10.0)
        // An UNPAID sale for customer c1 puts the full 60.0 on c1's ledger and records no payment.
        val saleId = graph.salesRepository.createSale(threeTeas, "CASH", sixty, customerId = "c1", paymentStatus = "UNPAID").getOrThrow()
        assertEquals(60.0, graph.database.customerLedgerDao().getBalance(shop, "c1"), 0.001)
        assertTrue(graph.database.salePaymentDao().getPaymentsForSale(shop, saleId).isEmpty())

        // Settling by UPI brings the balance back to 0.0, marks the sale PAID and adds one UPI
        // payment row.
        graph.salesRepository.markAsPaid(saleId, "UPI").getOrThrow()
        assertEquals(0.0, graph.database.customerLedgerDao().getBalance(shop, "c1"), 0.001)
        assertEquals("PAID", graph.salesRepository.getSaleById(saleId)!!.paymentStatus)
        assertEquals(listOf("UPI"), graph.database.salePaymentDao().getPaymentsForSale(shop, saleId).map { it.method })
    }

    @Test
    fun anEmptyCartIsRefusedAndNothingIsWritten() = runBlocking {
        // An empty cart comes back as a failed Result rather than an exception, even without any
        // seeded product.
        val result = graph.salesRepository.createSale(emptyList(), "CASH", sixty)
        assertTrue(result.isFailure)
        // No sale row is written for the refused cart.
        assertTrue(graph.database.saleDao().getSalesForShop(shop).isEmpty())
    }
}
