/*
 * Saves one supplier invoice through a PurchaseRepository built from a RepositoryGraph's database,
 * DAOs, scheduler, session and logger. It then checks four places: the product row, the expense
 * table, the sync queue and Firestore. The sync manager's queue run comes last and must find
 * everything already queued. After it, the purchase document exists and no entry is pending. The
 * graph is closed after each test.
 */
package app.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A supplier invoice: its lines raise stock and cost, a cash payment is an expense, and it all reaches the store. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRepositoryTest {
    private val shop = "shop-purchase"
    private val graph = RepositoryGraph(shop)
    private val db = graph.database
    private val purchases = PurchaseRepository(
        db, db.purchaseDao(), db.productDao(), db.stockMovementDao(), db.syncQueueDao(), graph.syncScheduler,
        graph.authRepository, graph.purchaseSyncStore, graph.logger, db.expenseDao(),
    )

    @After
    fun close() = graph.close()

    /**
     * Builds a purchase line of quantity × cost. Each amount is passed both as a Double and as a
     * Long in hundredths, and the Long truncates. For example, line("l1", "p1", 5.0, 9.0) gives
     * 9.0 and 900, and a line total of 45.0 and 4500.
     */
    private fun line(id: String, productId: String, quantity: Double, cost: Double) = PurchaseItemEntity(
        id, "", "", productId, productId, null, quantity, cost, (cost * 100).toLong(), quantity * cost, (quantity * cost * 100).toLong(), 0L,
    )

    @Test
    fun linesAddUpPerProductAPaidCashInvoiceIsAnExpenseAndTheInvoiceIsUploaded() = runBlocking {
        // Seeds product p1 with 10.0 in stock and a purchase price of 8.0. The invoice's lines are
        // checked against these two values.
        db.productDao().insertAll(listOf(ProductEntity(
            id = "p1", shopId = shop, name = "Rice", sku = "R1", barcode = "", price = 12.0, purchasePrice = 8.0,
            stockQuantity = 10.0, measurementUnit = "KG", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
        )))
        // The invoice total of 90.0 (9000 in hundredths) is paid in cash. The expense asserted
        // below carries the same 90.0.
        val invoice = PurchaseEntity(
            "inv-1", "", "PO-1", "Wholesaler", null, 0L, 90.0, 9000, "PAID", "CASH", 3, 10.0, "", 0L, 0L,
        )
        // Two lines of one product add up; a line whose product is unknown changes no stock.
        purchases.savePurchase(invoice, arrayListOf(line("l1", "p1", 5.0, 9.0), line("l2", "p1", 3.0, 9.0), line("l3", "ghost", 2.0, 9.0)), true).getOrThrow()

        val rice = db.productDao().getProductsByIds(shop, listOf("p1")).single()
        // The stock is 10 + 5 + 3 = 18. The 2 units on the "ghost" line are not added anywhere.
        assertEquals(18.0, rice.stockQuantity, 0.001)
        // The purchase price moves from 8.0 to the lines' unit cost of 9.0.
        assertEquals(9.0, rice.purchasePrice, 0.001)
        val expense = db.expenseDao().getAllForShop(shop).single()
        assertEquals("SUPPLIER", expense.category)
        assertEquals("CASH", expense.paymentSource)
        assertEquals(90.0, expense.amount, 0.001)
        assertEquals("inv-1", expense.purchaseId)
        // Counts the queued entries per entity type. There are two stock movements, one for each
        // line naming p1, plus one product entry and one purchase entry.
        val queued = graph.saleSyncRepository.getPendingItems(shop).groupingBy { it.entityType }.eachCount()
        assertEquals(mapOf("STOCK_MOVEMENT" to 2, "PRODUCT" to 1, "PURCHASE" to 1), queued)

        // Running the queue uploads each entry; zero failures means every upload succeeded.
        assertEquals(0, graph.syncManager.processSyncQueue(shop).failedCount)
        // The purchase is stored under shops/<shop>/purchases/<invoice id>.
        assertTrue(FirebaseFirestore.getInstance().document("shops/$shop/purchases/inv-1").get().await().exists())
        // A successful run leaves nothing pending for the shop.
        assertTrue(graph.saleSyncRepository.getPendingItems(shop).isEmpty())
    }
}
