/*
 * Taps through the settings screen in MainActivity and checks where each tap leads: the navigation
 * destination, a shown dialog or a started activity. A small tap helper clicks a view found in the
 * activity's window and idles the main looper, so each result can be read right after. Screens
 * reached by navigation are popped again, so the next row is tapped on the settings screen. The
 * templates screen's help and store profile buttons are tapped last, from the templates screen
 * itself.
 */
package com.oblelin.datafleepos.ui.settings

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Settings rows and the invoice templates screen's buttons, tapped in MainActivity: each opens its screen or dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SettingsScreenTest {
    @Test
    fun rowsAndTemplateButtonsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // All checks go through this controller's current destination.
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Views are looked up in the whole activity window, so rows of whichever screen is on top
        // can be tapped.
        val tap = { id: Int -> activity.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        nav.navigate(R.id.settings_nav_graph)
        shadowOf(Looper.getMainLooper()).idle()

        // Each row opens its screen, which draws without failing.
        for ((row, screen) in listOf(
            R.id.nav_store_profile to R.id.storeProfileFragment, R.id.nav_payment_upi to R.id.paymentSetupFragment,
            R.id.nav_printer to R.id.printerSetupFragment, R.id.nav_staff_mode to R.id.staffModeSettingsFragment,
            R.id.nav_backup to R.id.backupRestoreFragment, R.id.nav_privacy to R.id.privacyDataFragment,
        )) {
            // Each row opens its screen, and the next assertion checks the destination id.
            tap(row)
            assertEquals(screen, nav.currentDestination!!.id)
            // Popping back to settings makes the next row findable.
            nav.popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The overflow's "Reset store data": the privacy screen, its reset dialog open.
        activity.findViewById<Toolbar>(R.id.settings_toolbar).menu.performIdentifierAction(R.id.action_reset_init, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.privacyDataFragment, nav.currentDestination!!.id)
        // The showing dialog must hold the reset confirmation field.
        assertNotNull(ShadowDialog.getLatestDialog().takeIf { it.isShowing }!!.findViewById<View>(R.id.et_reset_confirm))
        ShadowDialog.getLatestDialog().dismiss()
        nav.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        // The density row opens a dialog, not a screen, so nothing is popped afterwards.
        tap(R.id.nav_display_density)
        // The counter display dialog, with its density choices.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.radio_group_density))
        ShadowDialog.getLatestDialog().dismiss()

        tap(R.id.nav_rate_us)
        // The rate row starts an activity for the store listing of this app's package.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        tap(R.id.nav_cloud_sync)
        assertEquals(R.id.syncQueueFragment, nav.currentDestination!!.id)
        nav.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        tap(R.id.nav_templates)
        assertEquals(R.id.invoiceTemplatesFragment, nav.currentDestination!!.id)
        tap(R.id.button_templates_help)
        assertEquals(R.id.helpCenterFragment, nav.currentDestination!!.id)
        // Back from help to the templates screen, where the store profile button is tapped next.
        nav.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        tap(R.id.button_manage_store_profile)
        assertEquals(R.id.storeProfileFragment, nav.currentDestination!!.id)
    }
}
