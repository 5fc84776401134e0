package app.repository

import android.os.Looper
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/** SettingsManager.observeSettings, as open screens and MainActivity's staff lock collect it. */
@RunWith(RobolectricTestRunner::class)
class SettingsObserveTest {
    private val graph = RepositoryGraph("shop-observe")

    @After
    fun close() = graph.close()

    @Test
    fun aSaveReachesAnAlreadyOpenObserver() {
        val seen = AtomicReference<SettingsEntity?>()
        val job = graph.scope.launch { graph.settingsManager.observeSettings().collect { seen.set(it) } }
        awaitMain { seen.get() != null }
        assertEquals(false, seen.get()!!.staffModeEnabled)
        // Saved once, after the first emission: the row's flow follows the table from then on, so
        // the save reaches the open observer; a one-off read of the row would never show it.
        runBlocking { graph.settingsManager.saveSettings(seen.get()!!.copy(staffModeEnabled = true, staffPin = "1234")) }
        awaitMain { seen.get()!!.staffModeEnabled }
        assertEquals("1234", seen.get()!!.staffPin)
        job.cancel()
    }

    private fun awaitMain(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "no emission" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }
}
