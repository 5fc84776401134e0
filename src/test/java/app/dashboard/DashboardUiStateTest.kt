/*
 * Feeds DashboardUiState.from plain entities and a fixed clock, so no database or view model is
 * involved. The sale and product helpers fill the long positional constructors and default to a
 * completed, paid sale and a retail item. The first two tests check how today's sales, stock,
 * settings and sync inputs become dashboard figures. The third builds entitlements with
 * LicenseAccess.evaluateAccess and applies them through withLicense to check plan state, badge
 * text and locked features.
 */
package app.dashboard

import app.compat.LicenseAccess
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopLicense
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class DashboardUiStateTest {

    /**
     * Pinned to 15:00, so the sales made one to four hours earlier all fall on the same day, while
     * now minus 24 hours falls on the previous day.
     */
    private val now = Calendar.getInstance().apply {
        set(2026, Calendar.MARCH, 10, 15, 0, 0)
    }.timeInMillis
    private val hour = 3_600_000L

    /**
     * The total fills both the gross and net amount slots. The status and payment defaults make a
     * sale count unless a test overrides them.
     */
    private fun sale(id: String, at: Long, total: Double, status: String = "COMPLETED", payment: String = "PAID") =
        SaleEntity(
            id, id, "shop1", id, total, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
            total, null, "CASH", null, payment, "owner", at, "SYNCED", null, "COUNTER", null, null,
            "POS", status, null, null, null
        )

    /**
     * Stock and item type are the only things that vary between products, so the low-stock rule
     * can be tested on them alone.
     */
    private fun product(id: String, stock: Double, type: String = "RETAIL") =
        ProductEntity(
            id = id, shopId = "shop1", name = id, sku = "", barcode = "", price = 10.0,
            stockQuantity = stock, measurementUnit = "UNIT", imagePath = "", isActive = true,
            createdAt = 0L, updatedAt = 0L, syncStatus = "SYNCED", itemType = type
        )

    @Test
    fun todaysFiguresCountOnlyTodaysSalesThatWereNotRefundedOrCancelled() {
        // Only a and b count for today: 300 + 150 = 450. c is refunded, d is cancelled and e is
        // from yesterday.
        val sales = listOf(
            sale("a", now - hour, 300.0),
            sale("b", now - 2 * hour, 150.0),
            sale("c", now - 3 * hour, 999.0, payment = "REFUNDED"),
            sale("d", now - 4 * hour, 500.0, status = "CANCELLED"),
            sale("e", now - 24 * hour, 700.0) // yesterday
        )
        // Judging by the second test, the first argument sets isShopDataLoaded, and the Triple's
        // first and third values become hasUpdateAvailable and syncStatus.
        val state = DashboardUiState.from(
            true, SettingsEntity(shopId = "shop1", shopName = "Corner Store"),
            listOf(product("p1", 2.0), product("p2", 40.0), product("svc", 0.0, "SERVICE")),
            Triple(false, false, null), sales, now
        )
        assertEquals(450.0, state.todaySalesAmount, 0.001)
        assertEquals(2, state.todayOrdersCount)
        // 450 over 2 orders gives an average of 225.
        assertEquals(225.0, state.todayAvgBillValue, 0.001)
        // Only p1 (stock 2) counts. p2 has 40 in stock, and svc is a SERVICE item, so its zero
        // stock is not counted.
        assertEquals(1, state.lowStockCount)
        // The total counts all five sales, including the refunded, cancelled and older ones.
        assertEquals(5, state.totalSalesCount)
        assertEquals("Corner Store", state.title)
        assertEquals("shop1", state.shopId)
        // The recent orders card: newest first, cancelled sales left out.
        assertEquals(listOf("a", "b", "c", "e"), state.recentOrders.map { (it as DashboardRecentOrderUiModel).receiptNumber })
    }

    @Test
    fun aDayWithoutSalesShowsZeroAverageAndNoShopIsNotLoaded() {
        // With no settings the title falls back to "Retail POS". With no orders the average is 0.0
        // rather than a division by zero.
        val state = DashboardUiState.from(false, null, emptyList(), Triple(true, false, "Offline"), emptyList(), now)
        assertEquals(0.0, state.todayAvgBillValue, 0.0)
        assertEquals(0, state.todayOrdersCount)
        assertEquals("Retail POS", state.title)
        assertEquals("Offline", state.syncStatus)
        assertEquals(true, state.hasUpdateAvailable)
        assertEquals(false, state.isShopDataLoaded)
    }

    @Test
    fun theLicenceSetsThePlanItsDaysAndWhatIsLocked() {
        val day = 86_400_000L
        // The licence start is set one day before now, so each expiry below is measured from that
        // point.
        val start = System.currentTimeMillis() - day
        fun state(status: LicenseStatus, expiry: Long? = null, shopId: String = "shop1") = DashboardUiState("t", "s").withLicense(
            LicenseAccess.evaluateAccess(ShopLicense(shopId, status, start, expiry, plan = LicenseSource.PREMIUM_LOCAL, features = emptyMap(), planName = "", lastCheckedAt = 0L), false, 0)
        )
        // A trial with 5 days left warns; reports and AI wait for a paid plan, QR orders don't.
        val trial = state(LicenseStatus.TRIAL_ACTIVE, start + 6 * day - 1_000)
        assertEquals(SubscriptionStatus.TRIAL_ACTIVE_WARNING, trial.trialState)
        assertEquals("5", trial.trialDaysBadgeText)
        assertEquals(listOf(true, false, true), listOf(trial.accessAllowed, trial.reportsAndAiEnabled, trial.qrOrderingAllowed))
        // A paid plan two days past its end is in its 7-day grace, still paid.
        val grace = state(LicenseStatus.PREMIUM_ACTIVE, start - day)
        assertEquals(SubscriptionStatus.PREMIUM_GRACE, grace.trialState)
        assertEquals(5, grace.graceDaysRemaining)
        assertEquals("PRO", grace.trialDaysBadgeText)
        // With no expiry date, the expired trial shows "0" and QR ordering is turned off.
        val expired = state(LicenseStatus.TRIAL_EXPIRED)
        assertEquals(SubscriptionStatus.TRIAL_EXPIRED, expired.trialState)
        assertEquals(listOf("0", "false"), listOf(expired.trialDaysBadgeText, expired.qrOrderingAllowed.toString()))
        assertEquals(false, state(LicenseStatus.BLOCKED).accessAllowed)
        // The device-only explore store: its plan is explore mode, with no badge text.
        val explore = state(LicenseStatus.DEMO, shopId = "local_demo_store")
        assertEquals(SubscriptionStatus.EXPLORE_MODE, explore.trialState)
        assertEquals(listOf(true, false), listOf(explore.accessAllowed, explore.showTrialDaysBadge))
    }
}
