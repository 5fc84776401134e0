package com.oblelin.datafleepos.ui.about

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The About screen's update check: with no hosted update link here, it says so and opens the store page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class AboutScreenTest {
    @Test
    fun checkingForUpdatesWithoutAHostedLinkOpensTheStorePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.aboutFragment)
        // Idling runs the navigation, so the About views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<TextView>(R.id.about_version_build_text).text.isNotEmpty())

        activity.findViewById<TextView>(R.id.btn_check_updates).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.google_play_update_unavailable), ShadowToast.getTextOfLatestToast())
        // Robolectric records started activities instead of launching them; this takes the next
        // recorded one.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The package name is read from the activity, so the link follows whatever package the app
        // runs as.
        assertEquals("market://details?id=${activity.packageName}", opened.dataString)
    }
}
