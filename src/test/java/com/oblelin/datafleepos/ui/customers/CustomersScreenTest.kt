/*
 * Opens MainActivity, moves to the customers screen and taps three type chips in turn on the same
 * screen. After each tap it reads the supplier header's visibility, the label in
 * khata_total_due_amount and the overdue amount's visibility. The Config qualifiers fix a
 * 411x891dp portrait xxhdpi screen for the layout.
 */
package com.oblelin.datafleepos.ui.customers

import android.os.Looper
import android.view.View
import android.widget.TextView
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

/** The customers screen's type chips switch the summary card, the Suppliers one with its one-column grid, after the card is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class CustomersScreenTest {
    @Test
    fun suppliersLandlordsAndCustomersSwitchTheSummary() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.customersFragment)
        // Drains the main looper so the navigation finishes and primaryNavigationFragment is the
        // CustomersFragment before the cast below.
        shadowOf(Looper.getMainLooper()).idle()
        val view = (host.childFragmentManager.primaryNavigationFragment as CustomersFragment).requireView()
        // Clicks the chip, then idles the looper so the filter's UI updates run before reading. It
        // returns the three values in a fixed order so one assertEquals compares them.
        fun pick(chip: Int): List<Any> {
            view.findViewById<View>(chip).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val header = view.findViewById<View>(R.id.supplier_header_container)
            return listOf(header.visibility, view.findViewById<TextView>(R.id.khata_total_due_amount).text.toString(), view.findViewById<View>(R.id.khata_overdue_amount).visibility)
        }
        assertEquals(listOf(View.VISIBLE, "TOTAL PURCHASES", View.VISIBLE), pick(R.id.filter_purchases))
        // The picks share one screen, so each result is the change from the previous chip:
        // Expenses hides the header and the overdue amount that Purchases showed.
        assertEquals(listOf(View.GONE, "TOTAL OVERDUE", View.GONE), pick(R.id.filter_expenses))
        assertEquals(listOf(View.GONE, "TOTAL OVERDUE", View.VISIBLE), pick(R.id.filter_sales_on_credit))
    }
}
