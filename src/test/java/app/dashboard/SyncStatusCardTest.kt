/*
 * Drives the SettingsUiUpdater that the sync status sheet uses, with bare views standing in for
 * its layout. The updater is called as a suspending function inside runBlocking, and each state is
 * built from one base DashboardUiState. The test checks three cases in turn: offline with a queue,
 * online and synced, and lost items needing attention.
 */
package app.dashboard

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.oblelin.pos.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sync status sheet's card (SettingsUiUpdater, as SyncStatusSheet collects the dashboard state into it). */
@RunWith(RobolectricTestRunner::class)
class SyncStatusCardTest {
    /**
     * MaterialButton needs a Material theme, so the app theme is wrapped around the application
     * context.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_RetailPos)
    private val title = TextView(context)
    private val message = TextView(context)
    private val lastSync = TextView(context)
    private val pending = TextView(context)
    private val syncNow = MaterialButton(context)
    private val card = SettingsUiUpdater(
        SyncStatusSheet(), FrameLayout(context), ImageView(context), title, message, lastSync, pending, syncNow,
    )

    private fun show(state: DashboardUiState) = runBlocking { card(state) }

    @Test
    fun offlineQueueWarnsAndBlocksSyncWhileASyncedShopShowsItsLastSync() {
        val base = DashboardUiState("Shop", "")
        // With 3 items pending while offline, the card shows "Offline" and the sync button is
        // disabled.
        show(base.withSyncStatus(pending = 3, isOnline = false))
        assertEquals("Offline", title.text.toString())
        assertEquals("Incomplete (3 remaining)", lastSync.text.toString())
        assertEquals("3 waiting to sync", pending.text.toString())
        assertFalse(syncNow.isEnabled)

        // A last sync five minutes ago, with nothing pending, is shown as "5m ago".
        show(base.withSyncStatus(pending = 0, isOnline = true).copy(lastSyncAt = System.currentTimeMillis() - 5 * 60_000))
        assertEquals("Synced", title.text.toString())
        assertEquals("5m ago", lastSync.text.toString())
        assertEquals("0 pending", pending.text.toString())
        assertTrue(syncNow.isEnabled)

        // With nothing pending, the "remaining" count in the last-sync line is the 2 lost items,
        // which are also appended to the pending line.
        show(base.copy(lostSyncCount = 2, cloudSyncHealth = ConflictDialogState.NEEDS_ATTENTION))
        assertEquals("Needs attention", title.text.toString())
        assertEquals("0 pending • 2 lost", pending.text.toString())
        assertEquals("Incomplete (2 remaining)", lastSync.text.toString())
    }
}
