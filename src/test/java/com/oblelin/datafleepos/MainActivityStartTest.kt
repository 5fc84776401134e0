/*
 * Starts MainActivity under fixed screen qualifiers and checks two things: a fresh launch lands on
 * the splash destination with its message shown, and a small screen has its density lowered to 85
 * percent, so every dp-based size comes out larger.
 */
package com.oblelin.datafleepos

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MainActivity, as the launcher starts it: its first screen and its display rule for small screens. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    fun aNewInstallStartsOnTheSplashScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigation and fragment work posted to the main looper runs only when the looper is
        // idled; without this, the current destination could still be unset.
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.splashFragment, host.navController.currentDestination?.id)
        assertTrue(activity.findViewById<android.view.View>(R.id.splash_message).isShown)
        // The 411dp-wide screen keeps its density.
        assertEquals(480, activity.resources.configuration.densityDpi)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aSmallScreenIsScaledTo85Percent() {
        // The activity is only built, with no lifecycle calls, so the scaled values are expected
        // to be in place before onCreate.
        val configuration = Robolectric.buildActivity(MainActivity::class.java).get().resources.configuration
        // xhdpi is 320 dpi, and 320 × 0.85 = 272; the 720 px width then reads as 720 × 160 / 272 ≈
        // 423 dp and the 1280 px height as ≈ 752 dp, both truncated.
        assertEquals(272, configuration.densityDpi)
        assertEquals(423, configuration.screenWidthDp)
        assertEquals(752, configuration.screenHeightDp)
        assertEquals(423, configuration.smallestScreenWidthDp)
    }
}
