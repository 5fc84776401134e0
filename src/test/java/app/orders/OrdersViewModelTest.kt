/*
 * Runs OrdersViewModel against a real RepositoryGraph database and checks how QR orders flow
 * through the pending list. Rows are put straight into the sale tables, the view model's
 * pendingOrders is awaited on the main looper, and the toasts from updateEvents are collected into
 * a list. An order's status moves from IN_PROGRESS to ACCEPTED to COMPLETED, or to REJECTED. While
 * an order's id is in processingIds, further taps on it are ignored. The tests wait for
 * processingIds to empty before the next action, because of that rule.
 */
package app.orders

import androidx.lifecycle.viewModelScope
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.pos.R
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The QR orders job: open orders reach the list, advancing and rejecting move them on, with the toasts they report. */
@RunWith(RobolectricTestRunner::class)
class OrdersViewModelTest {
    /**
     * The graph and shopId must name the same shop, or the rows inserted below would not be the
     * ones the view model reads.
     */
    private val graph = RepositoryGraph("shop-ord")
    private val shopId = "shop-ord"
    /**
     * The view model gets the graph's own repositories, so it reads the same database the test
     * writes to.
     */
    private val vm = OrdersViewModel(graph.salesRepository, graph.purchaseSyncStore, graph.licenseRepository, graph.authRepository)
    /**
     * Holds the string resource ids of each toast, in the order they were emitted.
     */
    private val toasts = mutableListOf<Int>()

    @After
    fun close() = graph.close()

    /**
     * Only the id, status, payment status, payment mode and terminal vary. The id also serves as
     * the client sale id, and the receipt number is built from it.
     */
    private fun sale(id: String, status: String, payment: String, mode: String, terminal: String) = SaleEntity(
        id, id, shopId, "R-$id", 50.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
        50.0, null, mode, null, payment, "owner", System.currentTimeMillis(), "SYNCED", null, "COUNTER", null, null,
        terminal, status, null, null, null,
    )

    /**
     * Reads the stored status straight from the DAO. It fails with a null error if the sale is
     * missing.
     */
    private fun status(id: String) = runBlocking { graph.database.saleDao().getSale(shopId, id)!!.status }

    private fun ordersShown(): List<String> = vm.pendingOrders.value.map { it.sale.id }

    /**
     * Inserts a QR order in progress with one Tea line, a held POS ticket and a paid POS sale.
     * Only the QR order is expected on the list.
     */
    private fun start() {
        runBlocking {
            val dao = graph.database.saleDao()
            dao.insertSale(sale("qr1", "IN_PROGRESS", "UNPAID", "UPI", "QR"))
            dao.insertSale(sale("held", "OPEN", "UNPAID", "PENDING", "POS"))
            dao.insertSale(sale("paid", "COMPLETED", "PAID", "CASH", "POS"))
            graph.database.saleItemDao().insertAll(listOf(SaleItemEntity(
                id = "qr1-1", shopId = shopId, saleId = "qr1", productId = "custom_tea", productName = "Tea", quantity = 2.0,
                measurementUnit = "UNIT", unitPrice = 25.0, unitPricePaise = null, lineTotal = 50.0, lineTotalPaise = null,
                unitCost = 0.0, unitCostPaise = null, itemStatus = "PENDING",
            )))
        }
        // Collecting on the view model's own scope starts once the view model exists, so the first
        // toast is not missed.
        vm.viewModelScope.launch { vm.updateEvents.collect { toasts += it } }
    }

    @Test
    fun anOpenOrderIsListedThenAcceptedThenCompleted() {
        start()
        // takeIf turns an empty list into null, so the wait lasts until the order appears.
        val shown = awaitOnMainLooper { vm.pendingOrders.value.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("qr1"), shown.map { it.sale.id })
        assertEquals(listOf("Tea"), shown.single().items.map { it.productName })

        // The first advance moves IN_PROGRESS to ACCEPTED.
        vm.advanceOrder(shown.single())
        awaitOnMainLooper { toasts.firstOrNull() }
        assertEquals("ACCEPTED", status("qr1"))
        assertEquals(listOf(R.string.orders_accepted_toast), toasts)
        // Without this wait, the second advance could land while the id is still processing and be
        // dropped.
        awaitOnMainLooper { vm.processingIds.value.takeIf { it.isEmpty() } }

        // Waits until the listed order itself shows ACCEPTED before advancing it to COMPLETED.
        vm.advanceOrder(awaitOnMainLooper { vm.pendingOrders.value.singleOrNull()?.takeIf { it.sale.status == "ACCEPTED" } })
        awaitOnMainLooper { toasts.getOrNull(1) }
        assertEquals("COMPLETED", status("qr1"))
        assertEquals(R.string.orders_completed_toast, toasts[1])
    }

    @Test
    fun aRejectedOrderLeavesTheListAndACompletedOneCannotBeRejected() {
        start()
        val order = awaitOnMainLooper { vm.pendingOrders.value.singleOrNull() }
        vm.rejectOrder(order)
        awaitOnMainLooper { toasts.firstOrNull() }
        assertEquals("REJECTED", status("qr1"))
        assertEquals(listOf(R.string.orders_rejected_toast), toasts)
        // After rejection, the order no longer appears on the list.
        awaitOnMainLooper { ordersShown().takeIf { it.isEmpty() } }

        // Changes only the in-memory copy. The stored row is still REJECTED.
        val completed = order.copy(sale = order.sale.copy(status = "COMPLETED"))
        vm.rejectOrder(completed)
        // Checked straight away: a completed order is refused before it is ever marked as
        // processing.
        assertTrue(vm.processingIds.value.isEmpty())
    }

    @Test
    fun aSecondTapWhileTheOrderIsProcessingDoesNothing() {
        start()
        val order = awaitOnMainLooper { vm.pendingOrders.value.singleOrNull() }
        // Another write holds the database, so the first tap's update cannot end (and release the
        // order) before the next taps come, however fast Room's transaction thread runs.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The writer's transaction stays open until release is counted down.
        val writer = thread { graph.database.runInTransaction { held.countDown(); release.await() } }
        // Blocks until the writer holds the database, so the taps below cannot be applied before
        // they all arrive.
        held.await()
        vm.advanceOrder(order)
        vm.advanceOrder(order)
        vm.rejectOrder(order)
        release.countDown()
        writer.join()
        awaitOnMainLooper { toasts.firstOrNull() }
        awaitOnMainLooper { vm.processingIds.value.takeIf { it.isEmpty() } }
        // Only one advance took effect. Had the second one run, the status would be COMPLETED.
        assertEquals("ACCEPTED", status("qr1"))
        // Exactly one toast, for the single accepted step; the rejection added none.
        assertEquals(listOf(R.string.orders_accepted_toast), toasts)
    }

    @Test
    fun anOrderCarriesItsCustomerAndHowOftenTheyOrderedBefore() {
        runBlocking {
            graph.database.customerDao().insertCustomer(CustomerEntity(
                id = "c1", shopId = shopId, name = "Meera", phone = "9876500001", isActive = true,
                createdAt = 0L, updatedAt = 0L, syncStatus = "SYNCED",
            ))
            // The earlier completed order of c1 is off the pending list, but it counts toward how
            // often c1 ordered before.
            graph.database.saleDao().insertSale(sale("old", "COMPLETED", "PAID", "CASH", "QR").copy(customerId = "c1"))
            graph.database.saleDao().insertSale(sale("qr2", "ACCEPTED", "UNPAID", "UPI", "QR").copy(customerId = "c1"))
        }
        val order = awaitOnMainLooper { vm.pendingOrders.value.singleOrNull() }
        assertEquals("qr2", order.sale.id)
        // The count of 1 is the one completed order before qr2. The name and phone come from the
        // customer row.
        assertEquals(Triple("Meera", "9876500001", 1), Triple(order.customerName, order.customerPhone, order.repeatOrderCount))
    }
}
