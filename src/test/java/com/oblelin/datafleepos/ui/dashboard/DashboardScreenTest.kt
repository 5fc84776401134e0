package com.oblelin.datafleepos.ui.dashboard

import android.os.Looper
import app.repository.awaitOnMainLooper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.license.PurchaseSyncStore
import app.model.ShopInfo
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Home dashboard of a signed-in shop: its header and today's figures once a sale is stored. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class DashboardScreenTest {
    @After
    fun release() {
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    private fun background(block: suspend () -> Unit) = CompletableFuture.runAsync { runBlocking { block() } }.let { job -> await { job.takeIf { it.isDone } }.get() }

    @Test
    fun headerShowsTheShopNameAndTodaysFiguresCountTheSale() {
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        background { PurchaseSyncStore(app).saveProduct(ShopInfo("user-dash", "owner@example.com", "shop-dash", "CODE1")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.dashboardFragment)
        val screen = await { host.childFragmentManager.primaryNavigationFragment as? DashboardFragment }
        val db = screen.dashboardViewModel.syncManager.database
        val now = System.currentTimeMillis()
        background {
            db.settingsDao().insert(SettingsEntity(shopId = "shop-dash", shopName = "Corner Store", currencyCode = "USD"))
            // The lines first, then the sale, whose row the dashboard follows (a sale is stored in one go).
            db.saleItemDao().insertAll(listOf(SaleItemEntity("i1", "shop-dash", "s1", "p1", "Tea", 3.0, "UNIT", 8.0, null, 24.0, null, unitCost = 0.0, unitCostPaise = null)))
            db.saleDao().insertSale(
                SaleEntity(
                    "s1", "s1", "shop-dash", "R1", 25.0, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
                    25.0, null, "CASH", null, "PAID", "owner", now, "PENDING", null, "COUNTER", null, null, "POS", "COMPLETED", 25.0, 0.0, null,
                )
            )
        }
        val text = { id: Int -> screen.requireView().findViewById<TextView>(id).text.toString() }
        await { "".takeIf { text(R.id.text_today_orders) == "1" && text(R.id.text_store_name) == "Corner Store" } }
        assertEquals("3", text(R.id.text_today_items))
        assertEquals("$25", text(R.id.text_today_sales))
    }
}
