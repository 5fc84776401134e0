/*
 * Drives SalesHistoryViewModel against a RepositoryGraph, with a CustomerManager built over the
 * same database. Sales are inserted straight through the DAOs before the view model is called.
 * Each call's work runs on the main looper, and awaitOnMainLooper polls uiState until the expected
 * value shows. stored() then rereads row s1 to confirm the change reached the database, not just
 * the screen state.
 */
package app.saledetail

import app.repository.CustomerManager
import app.repository.DuesRecoveryRepository
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sale detail screen's view model: a sale loads with its lines, a note is saved and an unpaid sale is settled; a refunded one is not, and says why. */
@RunWith(RobolectricTestRunner::class)
class SaleDetailJobTest {
    private val shopId = "shop-detail"
    private val graph = RepositoryGraph(shopId)
    private val customers = CustomerManager(
        graph.database, graph.database.customerDao(), graph.database.customerLedgerDao(), graph.database.saleDao(),
        graph.authRepository, graph.syncScheduler, DuesRecoveryRepository(graph.context, graph.authRepository), graph.settingsManager,
    )
    private val vm = SalesHistoryViewModel(graph.salesRepository, customers, graph.settingsManager, graph.licenseRepository, graph.authRepository)

    @After
    fun close() = graph.close()

    /**
     * The !! throws if row s1 is missing.
     */
    private fun stored() = runBlocking { graph.database.saleDao().getSale(shopId, "s1")!! }

    @Test
    fun aSaleLoadsTakesANoteAndIsMarkedPaid() {
        runBlocking {
            // Inserts an 80.0 sale with mode PAY_LATER and payment status UNPAID, so that it can
            // be settled later.
            graph.database.saleDao().insertSale(SaleEntity(
                "s1", "s1", shopId, "R-1", 80.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
                80.0, null, "PAY_LATER", null, "UNPAID", "owner", System.currentTimeMillis(), "SYNCED", null, "COUNTER", null, null,
                "POS", "COMPLETED", null, null, null,
            ))
            // One line of 2 × 40.0 = 80.0, matching the sale's total.
            graph.database.saleItemDao().insertAll(listOf(SaleItemEntity(
                id = "s1-1", shopId = shopId, saleId = "s1", productId = "custom_rice", productName = "Rice", quantity = 2.0,
                measurementUnit = "KG", unitPrice = 40.0, unitPricePaise = null, lineTotal = 80.0, lineTotalPaise = null,
                unitCost = 0.0, unitCostPaise = null,
            )))
        }
        vm.loadSale("s1")
        // Waits until the loaded detail is non-null, then uses it.
        val detail = awaitOnMainLooper { vm.uiState.value.detail }
        assertEquals("R-1" to listOf("Rice"), detail.sale.receiptNumber to detail.items.map { it.productName })

        // The update is passed as the action and loadSale as the follow-up. The wait below only
        // ends once a reload shows the new note.
        vm.runSaleAction("s1", { vm.updateSale(detail.sale.copy(note = "Deliver at 5", syncStatus = "PENDING")) }) { vm.loadSale("s1") }
        awaitOnMainLooper { vm.uiState.value.detail?.sale?.note?.takeIf { it == "Deliver at 5" } }
        assertEquals("Deliver at 5", stored().note)

        // The outcome callback is ignored here; the wait polls until the reloaded sale reads PAID.
        vm.runSaleAction("s1", { vm.markAsPaid(detail.sale, "CASH") { _, _ -> } }) { vm.loadSale("s1") }
        awaitOnMainLooper { vm.uiState.value.detail?.sale?.takeIf { it.paymentStatus == "PAID" } }
        // A credit (pay-later) sale keeps its mode when settled; only its payment status changes.
        assertEquals("PAID" to "PAY_LATER", stored().paymentStatus to stored().paymentMode)
    }

    @Test
    fun aRefundedSaleIsNotMarkedPaidAndTheCallerLearnsWhy() {
        val sale = SaleEntity(
            "s1", "s1", shopId, "R-1", 80.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
            80.0, null, "CASH", null, "REFUNDED", "owner", System.currentTimeMillis(), "SYNCED", null, "COUNTER", null, null,
            "POS", "COMPLETED", null, null, null,
        )
        runBlocking { graph.database.saleDao().insertSale(sale) }
        var outcome: Pair<Boolean, String>? = null
        // The callback reports whether the sale was paid and a message.
        vm.markAsPaid(sale, "CASH") { paid, message -> outcome = paid to message }
        // The refusal message names the sale's current payment status.
        assertEquals(false to "Cannot mark sale as paid: sale is currently REFUNDED", awaitOnMainLooper { outcome })
        // The refusal leaves the stored row as it was.
        assertEquals("REFUNDED", stored().paymentStatus)
    }
}
