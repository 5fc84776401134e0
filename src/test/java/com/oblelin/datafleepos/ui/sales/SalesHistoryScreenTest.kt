/*
 * Opens the sales history screen in a fresh MainActivity with no stored sales and checks two
 * things: that the empty view shows, and that tapping the Cash chip sets the view model's method
 * filter to CASH. Idling the main looper after navigating lets the fragment and its view be
 * created before they are read.
 */
package com.oblelin.datafleepos.ui.sales

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sales history screen opens in MainActivity with the activity's view model from Hilt's factory, and its chips filter. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SalesHistoryScreenTest {
    @Test
    fun theScreenOpensEmptyAndTheCashChipFiltersCashSales() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.salesHistoryFragment)
        // Lets the navigation finish so the fragment is the primary one with its view created.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = host.childFragmentManager.primaryNavigationFragment as SalesHistoryFragment
        // With no sales stored, the empty view is shown.
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.sales_empty_view).visibility)
        screen.requireView().findViewById<View>(R.id.chip_filter_cash).performClick()
        // The chip tap is read back from the view model's filter, not from the list.
        assertEquals("CASH", screen.viewModel.currentMethodFilter)
    }
}
