/*
 * Opens MainActivity, navigates to the diagnostics screen and waits until it has filled in the
 * schema version. It then checks that version against the highest migration end version and checks
 * that the sync queue count is "0" on a new install.
 */
package com.oblelin.datafleepos.ui.diagnostics

import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.database.SchemaMigrations
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The diagnostics screen, opened in MainActivity: it reads the database's schema version and the sync queue and shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class DiagnosticsScreenTest {
    @Test
    fun aNewInstallShowsTheSchemaVersionAndNoPendingSyncs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.diagnosticsFragment)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        // Up to 300 rounds of idling the looper and sleeping 10 ms, about 3 s of real time, giving
        // background reads time to post their results. It stops as soon as the version text is
        // non-empty.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (text(R.id.diag_db_version).isNotEmpty()) break
            Thread.sleep(10)
        }
        // Tracks SchemaMigrations, so adding a migration with a higher endVersion changes the
        // expected text without editing this test.
        assertEquals(SchemaMigrations.MIGRATIONS.maxOf { it.endVersion }.toString(), text(R.id.diag_db_version))
        assertEquals("0", text(R.id.diag_pending_syncs))
    }
}
