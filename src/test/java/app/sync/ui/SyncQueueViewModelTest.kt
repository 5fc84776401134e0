/*
 * Fills the sync queue with one UPSERT row per entity type for the shop, plus one for another
 * shop, then loads SyncQueueViewModel and checks its counts. The graph's default licence is not
 * premium, so forceSyncNow must neither start syncing nor empty the queue.
 */
package app.sync.ui

import app.repository.RepositoryGraph
import app.sync.SyncKeys
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync queue screen's job: the shop's pending rows, counted by group; an unpaid shop cannot force a sync. */
@RunWith(RobolectricTestRunner::class)
class SyncQueueViewModelTest {
    private val shop = "shop-queue"
    private val graph = RepositoryGraph(shop)

    @After
    fun close() = graph.close()

    @Test
    fun pendingRowsAreCountedByGroupAndAnUnpaidShopCannotForceASync() = runBlocking {
        val queue = graph.database.syncQueueDao()
        // Five rows for this shop, one per entity type.
        listOf("CUSTOMER" to "c1", "LEDGER" to "l1", "SALE" to "s1", "PRODUCT" to "p1", "STOCK_MOVEMENT" to "m1")
            .forEach { (type, id) -> queue.insertSyncQueueEntry(SyncKeys.entry(shop, type, "UPSERT", id)) }
        // A row for another shop, which must not appear in any count.
        queue.insertSyncQueueEntry(SyncKeys.entry("other-shop", "SALE", "UPSERT", "s2"))
        val vm = SyncQueueViewModel(
            graph.saleSyncRepository, graph.syncScheduler, graph.syncManager, graph.authRepository,
            graph.licenseRepository, graph.settingsManager,
        )
        vm.load()
        val state = vm.uiState.value
        assertEquals(5, state.pendingCount)
        // Customers count 2 because the CUSTOMER and LEDGER rows fall into the same group; sales,
        // products and stock movements have one row each.
        assertEquals(listOf(2, 1, 1, 1), listOf(state.pendingCustomers, state.pendingSales, state.pendingProducts, state.pendingStock))
        // Only this shop's SALE row is listed; the other shop's s2 is left out.
        assertEquals(listOf("s1"), state.salesList!!.map { it.entityId })
        assertFalse(state.isPremium)
        // Refused for a non-premium shop: the screen is not marked as syncing and all five rows
        // stay queued.
        vm.forceSyncNow()
        assertFalse(vm.uiState.value.isSyncing)
        assertEquals(5, graph.saleSyncRepository.getPendingItems(shop).size)
    }
}
