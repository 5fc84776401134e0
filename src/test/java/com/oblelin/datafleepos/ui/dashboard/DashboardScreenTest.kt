/*
 * Each test seeds a signed-in shop "shop-dash" off the main thread, builds MainActivity and
 * navigates to the dashboard. It then writes rows into the database that the screen's view model
 * reaches through syncManager and polls with await until the views reflect them. openDashboard
 * installs AndroidKeyStoreStandIn and release removes the AndroidKeyStore provider, so every test
 * starts and ends with the same provider list. The tests cover today's figures in the header, the
 * bell count and where each alert leads, and how the licence drives the header badge and the
 * reports lock.
 */
package com.oblelin.datafleepos.ui.dashboard

import android.os.Looper
import app.repository.awaitOnMainLooper
import app.repository.offMain
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.license.LicenseRepository
import app.license.PurchaseSyncStore
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import app.notifications.NotificationsBottomSheet
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import app.model.ShopInfo
import com.oblelin.datafleepos.AndroidKeyStoreStandIn
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Home dashboard of a signed-in shop: its header, today's figures, the bell and its alerts, and the licence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class DashboardScreenTest {
    @After
    fun release() {
        // Security providers are registered JVM-wide, and the JVM outlives each Robolectric test,
        // so the provider must be removed here.
        Security.removeProvider("AndroidKeyStore")
    }

    /**
     * Polls through awaitOnMainLooper with a 300 ms duration until value returns non-null, and
     * returns that value as non-null.
     */
    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    /**
     * Read once per test instance, because JUnit builds a new instance for each test. The trial's
     * dates therefore start at that test's own start: expiry is now + 14 × 86,400,000 ms =
     * 1,209,600,000 ms later.
     */
    private val now = System.currentTimeMillis()

    /** A new shop's 14-day trial, as sign-up writes it. */
    private val trial = ShopLicense(
        "shop-dash", LicenseStatus.TRIAL_ACTIVE, now, now + 14 * 86_400_000L, plan = LicenseSource.PREMIUM_LOCAL,
        features = emptyMap(), planName = "14-day trial", lastCheckedAt = now, updatedAt = now,
    )

    /** Opens Home for the signed-in shop "shop-dash" (a saved session with no cloud record; its licence as [license] sets it). */
    private fun openDashboard(license: ShopLicense? = null): Pair<NavHostFragment, DashboardFragment> {
        // Runs before the stores are written and the activity is built. It is paired with the
        // provider removal in release.
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        // The session and the optional licence are written before buildActivity, so MainActivity
        // finds them when it starts.
        offMain {
            PurchaseSyncStore(app).saveProduct(ShopInfo("user-dash", "owner@example.com", "shop-dash", "CODE1"))
            license?.let { LicenseRepository(app).saveLicense(it) }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sleeps 32 × 50 ms = 1.6 s of real time so background threads progress. It also advances
        // the main looper clock by 32 × 250 ms = 8 s so its posted and delayed work runs.
        repeat(32) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.dashboardFragment)
        // The as? cast yields null until the navigation transaction has made the dashboard
        // primary, so await keeps polling until then.
        return host to await { host.childFragmentManager.primaryNavigationFragment as? DashboardFragment }
    }

    /** The shown view under this one with exactly [text]. */
    private fun View.withText(text: String): View? = when {
        this is TextView && isShown && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun headerShowsTheShopNameAndTodaysFiguresCountTheSale() {
        val (_, screen) = openDashboard()
        val db = screen.dashboardViewModel.syncManager.database
        offMain {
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
        // The "" is only a non-null marker: await returns once both the settings row and the sale
        // have reached the views. Expected figures: 1 order for one sale, 3 items from the line's
        // quantity 3.0, and "$25" from the sale's 25.0 total in USD rather than the line's 24.0.
        await { "".takeIf { text(R.id.text_today_orders) == "1" && text(R.id.text_store_name) == "Corner Store" } }
        assertEquals("3", text(R.id.text_today_items))
        assertEquals("$25", text(R.id.text_today_sales))
        // A delta of 0 requires the scroll view to be exactly fully opaque.
        assertEquals(1.0f, screen.requireView().findViewById<View>(R.id.scrollView).alpha, 0f)
    }

    @Test
    fun bellCountsTheUnreadAlertsAndEachAlertOpensTheScreenItNames() {
        // The trial licence makes the trial alert exist, and the product with stockQuantity 0.0
        // below adds the out-of-stock alert.
        val (host, screen) = openDashboard(trial)
        val db = screen.dashboardViewModel.syncManager.database
        offMain {
            db.settingsDao().insert(SettingsEntity(shopId = "shop-dash", shopName = "Corner Store", currencyCode = "USD"))
            db.productDao().insertProduct(
                ProductEntity(id = "p-out", shopId = "shop-dash", name = "Tea", sku = "", barcode = "", price = 2.0, stockQuantity = 0.0,
                    measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 0L, updatedAt = 0L, syncStatus = "SYNCED")
            )
        }
        // The alerts: "Out of stock" and the trial's days with its plans.
        val badge = screen.requireView().findViewById<TextView>(R.id.text_notification_badge_count)
        // Takes the first emission of the repository's unread flow off the main thread and counts
        // it. The count is recomputed on every poll of the await below.
        val unread = { offMain { screen.notificationRepository.unreadNotifications("shop-dash").first().size } }
        await { badge.takeIf { it.isShown && it.text.toString() == unread().toString() } }
        for ((label, destination) in listOf("View Products →" to R.id.productListFragment, "See plans →" to R.id.premiumUpgradeFragment)) {
            // Returns to Home before each alert, keeping the dashboard itself (inclusive false).
            // On the first pass nothing sits above it.
            host.navController.popBackStack(R.id.dashboardFragment, false)
            // The fragment is looked up again because the dashboard shown after popping may be a
            // different instance with a new view.
            await { host.childFragmentManager.primaryNavigationFragment as? DashboardFragment }.requireView().findViewById<View>(R.id.button_notifications).performClick()
            // The sheet is found by its tag on the nav host's child fragment manager and used only
            // once isAdded.
            val sheet = await { (host.childFragmentManager.findFragmentByTag("NotificationCenterBottomSheet") as? NotificationsBottomSheet)?.takeIf { it.isAdded } }
            await { sheet.view?.withText(label) }.performClick()
            // Waits until the label's click has moved navigation to the destination paired with
            // it.
            await { destination.takeIf { host.navController.currentDestination?.id == it } }
        }
    }

    @Test
    fun headerAndPlanLocksFollowTheLicence() {
        // The trial: its badge, no paid cloud button, reports locked.
        val (_, screen) = openDashboard(trial)
        val view = screen.requireView()
        val badge = view.findViewById<TextView>(R.id.text_header_pro_badge)
        await { badge.takeIf { it.isShown && it.text.toString() == "TRIAL" } }
        // The 14-day expiry from trial gives the badge text "14".
        assertEquals("14", screen.dashboardViewModel.state.value.trialDaysBadgeText)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.image_pro_crown, R.id.button_cloud_status).map { view.findViewById<View>(it).visibility })
        view.findViewById<View>(R.id.button_reports).performClick()
        // Clicking a locked feature shows a dialog; await takes the latest dialog once it is
        // showing.
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Reports & Analytics", dialog.findViewById<TextView>(R.id.text_locked_title).text.toString())
        // Dismissed so no locked dialog stays showing while the licence changes.
        dialog.dismiss()
        // Paid (set by this test alone; the billing stand-in stays unpaid): PRO with its crown, reports unlocked.
        offMain { LicenseRepository(RuntimeEnvironment.getApplication()).saveLicense(trial.copy(status = LicenseStatus.PREMIUM_ACTIVE, expiryDate = null)) }
        await { badge.takeIf { it.text.toString() == "PRO" } }
        // A GONE reports badge is the unlocked state, the opposite of the trial above.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.image_pro_crown, R.id.text_reports_badge).map { view.findViewById<View>(it).visibility })
    }
}
