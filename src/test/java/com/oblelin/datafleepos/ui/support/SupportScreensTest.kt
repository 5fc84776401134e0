package com.oblelin.datafleepos.ui.support

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.SyncStatusSheet
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import app.remote.SupportRequestRepository
import app.repository.awaitOnMainLooper
import app.repository.offMain
import app.support.SupportRequestDetailFragment
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import java.security.Security
import org.junit.After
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
    private val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val nav = host.navController

    @After
    fun release() {
        Security.removeProvider("AndroidKeyStore")
    }

    private fun tap(id: Int): Int? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return nav.currentDestination?.id
    }

    @Test
    fun myRequestsOpensTheHistoryNewRequestTheFormAndEachHelpTopicItsScreen() {
        nav.navigate(R.id.supportFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mySupportRequestsFragment, tap(R.id.button_my_requests))
        assertEquals(R.id.supportFragment, tap(R.id.button_new_request))
        for ((topic, screen) in listOf(
            R.id.btn_help_products to R.id.productListFragment, R.id.btn_help_pos to R.id.dashboardFragment,
            R.id.btn_help_payments to R.id.posFragment, R.id.btn_help_khata to R.id.posFragment,
            R.id.btn_help_printer to R.id.settingsFragment, R.id.btn_help_account to R.id.syncQueueFragment,
        )) {
            assertEquals(screen, tap(topic))
            nav.popBackStack(R.id.supportFragment, false)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theSyncSheetsLogOpensTheCloudSyncScreenWithItsGroupsAndUpgradeOpensThePremiumScreen() {
        // The dashboard's cloud button opens this sheet.
        val sheet = SyncStatusSheet()
        sheet.show(host.childFragmentManager, "SyncStatusBottomSheet")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<View>(R.id.button_sheet_view_queue).performClick()
        awaitOnMainLooper { nav.currentDestination!!.id.takeIf { it == R.id.syncQueueFragment } }
        val stock = { activity.findViewById<TextView>(R.id.text_stock_status).text.toString() }
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (stock().isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals("Up to date", stock())
        assertEquals(R.id.premiumUpgradeFragment, tap(R.id.button_upgrade_premium))
    }

    @Test
    fun tappingARequestShowsItsMessageAndStatus() {
        AndroidKeyStoreStandIn.install()
        val shop = ShopInfo("user-sup", "owner@example.com", "shop-sup", "CODE1")
        offMain {
            PurchaseSyncStore(activity).saveProduct(shop)
            SupportRequestRepository(activity).submitRequest(
                shop, SettingsEntity(shopId = "shop-sup", shopName = "Corner Store"), "Printer does not print", "Device X", null,
            )
        }
        nav.navigate(R.id.mySupportRequestsFragment)
        val list = awaitOnMainLooper { activity.findViewById<RecyclerView>(R.id.recycler_requests)?.takeIf { it.childCount == 1 } }
        list.getChildAt(0).performClick()
        val screen = host.childFragmentManager.primaryNavigationFragment!!
        val detail = awaitOnMainLooper {
            (screen.childFragmentManager.findFragmentByTag("SupportRequestDetailBottomSheet") as? SupportRequestDetailFragment)?.view
        }
        assertEquals("Printer does not print", detail.findViewById<TextView>(R.id.text_detail_message).text.toString())
        assertEquals("NEW", detail.findViewById<TextView>(R.id.text_detail_status).text.toString())
    }
}
