package com.oblelin.datafleepos.ui.support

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

/** The support screens' buttons reach the screens they name through the app's navigation graph. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SupportScreensTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun tap(id: Int): Int? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return nav.currentDestination?.id
    }

    @Test
    fun myRequestsOpensTheHistoryNewRequestTheFormAndProductsHelpTheProducts() {
        nav.navigate(R.id.supportFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mySupportRequestsFragment, tap(R.id.button_my_requests))
        assertEquals(R.id.supportFragment, tap(R.id.button_new_request))
        assertEquals(R.id.productListFragment, tap(R.id.btn_help_products))
    }

    @Test
    fun theCloudSyncScreenShowsItsGroupsAndUpgradeOpensThePremiumScreen() {
        nav.navigate(R.id.syncQueueFragment)
        val stock = { activity.findViewById<TextView>(R.id.text_stock_status).text.toString() }
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (stock().isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals("Up to date", stock())
        assertEquals(R.id.premiumUpgradeFragment, tap(R.id.button_upgrade_premium))
    }
}
