/*
 * Holds one immutable snapshot of everything the dashboard screen shows: header and sync text,
 * license and trial styling, onboarding hints, update info, today's sales figures, stock and khata
 * totals, and sync-queue health. Every field except title and syncStatus has a default, so a
 * caller can build a minimal state and fill in the rest with copy().
 */
package app.dashboard

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.currency.CurrencyFormatter
import app.update.HostedUpdateManifest
import app.util.CompareUtil
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The defaults describe a premium, online, synced shop with access allowed, zero sales and nothing
 * pending, and the no-shop state in loadDashboard relies on this by setting only title and
 * syncStatus. notificationCount defaults to 3 rather than 0. currencyCode defaults to whatever
 * CurrencyFormatter.currencyForCountry returns for an empty country argument. The license Res
 * fields must hold drawable or color resource ids, as their annotations require. recentSales and
 * recentOrders are typed List<Any?>, so they do no element type checking.
 */
data class DashboardUiState(
    val title: String,
    val syncStatus: String,
    val licenseStatus: String = "",
    val accessAllowed: Boolean = true,
    val showLicenseIcon: Boolean = false,
    val showLicenseBanner: Boolean = false,
    val licenseBadgeText: String = "",
    @DrawableRes val licenseIconRes: Int = R.drawable.ic_trial_calendar,
    @ColorRes val licenseIconTintRes: Int = R.color.color_warning,
    @DrawableRes val licenseButtonBackgroundRes: Int = R.drawable.bg_dashboard_license_button_trial,
    @DrawableRes val licenseBadgeBackgroundRes: Int = R.drawable.bg_license_counter_badge,
    @ColorRes val licenseBadgeTextColorRes: Int = android.R.color.white,
    val showUpgradePromo: Boolean = false,
    val showPurchasePrompt: Boolean = false,
    val graceDaysRemaining: Int? = null,
    val showOnboarding: Boolean = false,
    val onboardingProgress: String = "",
    val onboardingNext: String = "",
    val onboardingPrimaryAction: CategoryRow = CategoryRow.SETTINGS,
    val onboardingSecondaryAction: CategoryRow = CategoryRow.PRODUCTS,
    val logoImagePath: String = "",
    val showNotificationBadge: Boolean = false,
    val hasUpdateAvailable: Boolean = false,
    val hostedUpdateManifest: HostedUpdateManifest? = null,
    val showTrialDaysBadge: Boolean = false,
    val trialDaysBadgeText: String = "",
    val adsEnabled: Boolean = false,
    val reportsAndAiEnabled: Boolean = true,
    val qrOrderingAllowed: Boolean = true,
    val ownerName: String = "",
    val currencyCode: String = CurrencyFormatter.currencyForCountry(""),
    val todaySalesAmount: Double = 0.00,
    val todayOrdersCount: Int = 0,
    val todayItemsSold: Double = 0.00,
    val todayAvgBillValue: Double = 0.00,
    val staffModeEnabled: Boolean = false,
    val orderMode: String = "staff_billing",
    val qrMenuOrderingEnabled: Boolean = false,
    val notificationCount: Int = 3,
    val todayDateFormatted: String = "",
    val lowStockCount: Int = 0,
    val pendingKhataAmount: Double = 0.00,
    val topProductTodayName: String = "",
    val topProductTodaySoldText: String = "",
    val recentSales: List<Any?> = emptyList<Any>(),
    val recentOrders: List<Any?> = emptyList<Any>(),
    val topProducts: List<HomeTopProduct> = emptyList(),
    val isSyncing: Boolean = false,
    val isOnline: Boolean = true,
    val pendingSyncCount: Int = 0,
    val failedSyncCount: Int = 0,
    val lostSyncCount: Int = 0,
    val lastSyncAt: Long? = null,
    val cloudSyncHealth: ConflictDialogState = ConflictDialogState.SYNCED,
    val pendingOrderCount: Int = 0,
    val trialState: SubscriptionStatus = SubscriptionStatus.PREMIUM,
    val shopId: String = "",
    val totalSalesCount: Int = 0,
    val hasUserCreatedProducts: Boolean = false,
    val isShopDataLoaded: Boolean = false
) {
    companion object {
        /**
         * Builds the dashboard from the signed-in flag, the shop's settings, its products, the local
         * flags (update available, notification badge, sync status text) and its sales. Today's
         * figures count the sales made since local midnight that were neither refunded nor cancelled.
         */
        fun from(
            session: Boolean,
            settings: SettingsEntity?,
            products: List<ProductEntity>,
            flags: Triple<Boolean, Boolean, String?>,
            sales: List<SaleEntity>,
            now: Long = System.currentTimeMillis()
        ): DashboardUiState {
            val dayStart = CompareUtil.startOfDay(now)
            val today = sales.filter {
                it.createdAt >= dayStart && CompareUtil.isActiveSale(it) &&
                    it.status != "REFUNDED" && it.status != "CANCELLED"
            }
            val total = today.sumOf { it.totalAmount }
            val currency = settings?.currencyCode?.ifBlank { null }
                ?: CurrencyFormatter.currencyForCountry(settings?.country ?: "")
            // The recent orders card: the newest five sales but cancelled ones, as the full
            // dashboard builder lists them.
            val recent = sales.filter { it.status != "CANCELLED" }.sortedByDescending { it.createdAt }.take(5).map { sale ->
                val pattern = if (sale.createdAt >= dayStart) "h:mm a" else "dd MMM, h:mm a"
                val mode = sale.paymentMode
                DashboardRecentOrderUiModel(
                    sale.id, sale.receiptNumber.ifBlank { sale.id.take(8) },
                    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(sale.createdAt)),
                    CurrencyFormatter.formatAmount(sale.totalAmount, currency),
                    when {
                        mode.equals("PAY_LATER", ignoreCase = true) -> "Credit"
                        mode.equals("UPI_QR", ignoreCase = true) -> CurrencyFormatter.createProfile(currencyCode = currency).upiLabel
                        else -> mode.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }
                    },
                    when {
                        sale.status.equals("REFUNDED", ignoreCase = true) -> "Refunded"
                        sale.status.equals("PENDING", ignoreCase = true) -> "Pending"
                        else -> "Paid"
                    },
                )
            }
            return DashboardUiState(
                title = settings?.shopName?.ifBlank { null } ?: "Retail POS",
                syncStatus = flags.third ?: "",
                showNotificationBadge = flags.second,
                hasUpdateAvailable = flags.first,
                ownerName = settings?.ownerName ?: "",
                currencyCode = currency,
                recentOrders = recent,
                todaySalesAmount = total,
                todayOrdersCount = today.size,
                todayAvgBillValue = if (today.isEmpty()) 0.0 else total / today.size,
                staffModeEnabled = settings?.staffModeEnabled ?: false,
                orderMode = settings?.orderMode ?: "staff_billing",
                qrMenuOrderingEnabled = settings?.qrMenuOrderingEnabled ?: false,
                todayDateFormatted = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(now)),
                lowStockCount = products.count { it.isStockEnabled && it.stockQuantity <= 5.0 },
                logoImagePath = settings?.logoImagePath ?: "",
                shopId = settings?.shopId ?: "",
                totalSalesCount = sales.size,
                hasUserCreatedProducts = products.isNotEmpty(),
                isShopDataLoaded = session && settings != null
            )
        }
    }
}
