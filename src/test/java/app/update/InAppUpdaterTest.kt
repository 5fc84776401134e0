/*
 * Runs the real update check under Robolectric and reads its two outputs: promptStateFlow, the
 * forced-update level, and updateState, what the app offers the user. Each test first writes a
 * shop and a cached version policy into the shared PurchaseSyncStore. check then builds an
 * InAppUpdater on that store, with a holder whose busy flag stands for a sale in progress, starts
 * the check, and pumps the main looper until the state changes.
 */
package app.update

import analytics.AnalyticsLogger
import android.os.Looper
import app.install.InstallSourceChecker
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.model.ShopInfo
import app.remote.RemoteAppConfigSource
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The update check as the app runs it: Play finds no update here (no Play Store), so the decision
 * comes from the cached version policy, the session and whether a sale is in progress.
 */
@RunWith(RobolectricTestRunner::class)
class InAppUpdaterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = PurchaseSyncStore(context)

    /**
     * Returns once updateState has moved off UpdateIdle.upToDate or five seconds have passed. When
     * the expected result is up to date, as in the last test, the loop always runs the full five
     * seconds.
     */
    private fun check(busy: Boolean = false): InAppUpdater {
        val activeSale = UpdateStatusHolder().apply { isBusy.value = busy }
        val updater = InAppUpdater(
            context, RemoteAppConfigSource(context), store, activeSale,
            AnalyticsLogger(FirebaseAnalytics.getInstance(context), AppLogger()),
            AppUpdateManagerFactory.create(context), InstallSourceChecker(context)
        )
        updater.startUpdateCheck()
        // The check reads the store on IO, then Play answers on the main looper.
        val deadline = System.currentTimeMillis() + 5_000
        while (updater.updateState.value == UpdateIdle.upToDate && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return updater
    }

    /**
     * Only minRequired varies between tests; they show this build meets 100 but not 150, while 160
     * is offered as the latest. The enforcement and first-read times are set low, and the first
     * test relies on that to treat the deadline as already past.
     */
    private fun policy(minRequired: Long) = CachedUpdateConfig(
        minRequiredVersionCode = minRequired,
        latestVersionCode = 160L,
        emergencyMessage = "Please update",
        minRequiredEnforceAt = 1L,
        firstReadAt = 1L
    )

    @Test
    fun aRequiredVersionPastItsDeadlineBlocksASignedInShop() {
        runBlocking {
            store.saveProduct(ShopInfo("u1", "owner@shop.example", "shop-1", "AB12"))
            store.saveSyncState(policy(minRequired = 150L))
        }
        val updater = check()
        assertEquals(ForcedUpdateState.HARD_BLOCK, updater.promptStateFlow.value)
        val state = updater.updateState.value as UpdateAvailable
        assertTrue(state.isImmediate)
        assertEquals("Please update", state.emergencyMessage)
    }

    @Test
    fun aSaleInProgressDefersTheBlockAndAnExploreSessionIsOnlyPrompted() {
        runBlocking {
            store.saveProduct(ShopInfo("u1", "owner@shop.example", "shop-1", "AB12"))
            store.saveSyncState(policy(minRequired = 150L))
        }
        // Same signed-in shop and policy, but with a sale in progress the block is put off instead
        // of shown.
        assertEquals(ForcedUpdateState.DEFER_UNTIL_IDLE, check(busy = true).promptStateFlow.value)

        // Replaces the shop with a demo one that has no email or code. The stored policy still
        // applies, yet it now yields only a flexible prompt.
        runBlocking { store.saveProduct(ShopInfo("demo", "", "local_demo_store", "")) }
        val explore = check()
        assertEquals(ForcedUpdateState.SOFT_PROMPT, explore.promptStateFlow.value)
        assertEquals(false, (explore.updateState.value as UpdateAvailable).isImmediate)
    }

    @Test
    fun aPolicyThisBuildMeetsLeavesTheAppUpToDate() {
        runBlocking {
            store.saveProduct(ShopInfo("u1", "owner@shop.example", "shop-1", "AB12"))
            store.saveSyncState(policy(minRequired = 100L))
        }
        val updater = check()
        assertEquals(ForcedUpdateState.OK, updater.promptStateFlow.value)
        assertEquals(UpdateIdle.upToDate, updater.updateState.value)
    }
}
