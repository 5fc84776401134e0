/*
 * Builds AiInsightsViewModel over a SalesForecaster and the graph's licence repository for a shop
 * with no licence saved. The test polls until loading finishes, then checks that the state is
 * locked, that the summary is empty, and that the insights flow emits an Error.
 */
package app.insights

import android.os.Looper
import app.currency.ConnectivityObserver
import app.repository.RepositoryGraph
import app.repository.SalesForecaster
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AI insights screen's load (AiInsightsViewModel): a shop without a paid licence sees it locked, with nothing computed. */
@RunWith(RobolectricTestRunner::class)
class InsightsLicenceGateTest {
    private val graph = RepositoryGraph("shop-insights")

    @After
    fun close() = graph.close()

    @Test
    fun anUnpaidShopGetsTheLockedMessageAndNoSummary() {
        val db = graph.database
        val vm = AiInsightsViewModel(
            SalesForecaster(db.saleDao(), db.productDao(), db.customerLedgerDao(), graph.authRepository, ConnectivityObserver()),
            graph.licenseRepository,
        )
        // This allows at most 100 rounds of about 20 ms. Each round runs the main looper's pending
        // work, and the sleep lets work on other threads finish.
        var waited = 0
        while (vm.uiState.value.isLoading && waited++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(vm.uiState.value.isLocked)
        // No sales are summarised when the screen is locked.
        assertEquals(0, vm.uiState.value.summary.saleCount)
        // first() takes the insights flow's current emission, which must be the Error state.
        val shown = runBlocking { vm.insights.first() }
        assertTrue(shown is AiInsightsViewModel.InsightsState.Error)
    }
}
