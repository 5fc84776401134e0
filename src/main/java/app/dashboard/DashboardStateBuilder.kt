/*
 * Builds the dashboard's complete UI state in one suspend call from already-loaded core data, a
 * summary and display preferences, turning settings, products, sales and license into labels,
 * flags and row lists. The constructor fixes the shop, the owning view model and the start of the
 * current day in epoch milliseconds, which separates today's sales from older ones. The view model
 * supplies the app context, connectivity and the last pushed profile signature. Launching a
 * background shop-profile sync on the view model's scope is the only side effect; everything else
 * is derived and returned as one DashboardUiState.
 */
package app.dashboard

import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import app.menu.QuantityFormatter
import app.menu.resolveProductStyle
import app.model.LicenseSource
import app.model.LicenseStatus
import app.model.ShopInfo
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class keeps no mutable state of its own. The only value it writes is
 * viewModel.lastSignature, so every build during the view model's life shares that one dedup key.
 */
class DashboardStateBuilder(
    private val shop: ShopInfo,
    private val viewModel: DashboardViewModel,
    private val dayStartMillis: Long,
) {

    suspend operator fun invoke(
        core: DashboardCoreData,
        summary: LogoLoadListener,
        preferences: DisplayPreferences,
    ): DashboardUiState {
        val context = viewModel.appContext
        val settings = core.settings
        val products = core.products
        val license = core.license
        val sales = core.sales
        val flags = core.flags

        // A profile is complete with a non-blank shop name and at least one contact, so a name
        // with a blank phone but a set email still counts.
        val profileComplete = settings.shopName.isNotBlank() &&
            (settings.phone.isNotBlank() || settings.email.isNotBlank())
        val noProducts = products.isEmpty()
        // Payment counts as configured when either the UPI id or the QR path is set.
        val paymentConfigured = !(settings.upiId.isBlank() && settings.paymentQrPath.isBlank())
        // The count runs from 0 to 3. With a complete profile, some products and no payment it is
        // 2, which drives onboardingIncomplete and the progress text further down.
        val completedSteps = listOf(profileComplete, !noProducts, paymentConfigured).count { it }

        // Push the shop profile again only when one of its fields changed.
        val signature = listOf(
            shop.code,
            shop.id,
            settings.shopName,
            settings.ownerName,
            settings.phone,
            settings.email,
            settings.address,
            settings.country,
            settings.currencyCode,
        ).joinToString("|")
        // Explore mode never pushes. An offline build leaves the signature unchanged, so the next
        // online build still pushes. The signature is recorded before launching, so later builds
        // with the same values don't launch again.
        if (!shop.isExploreMode() && signature != viewModel.lastSignature && viewModel.connectivity.isOnline()) {
            viewModel.lastSignature = signature
            // The sync runs on the IO dispatcher in viewModelScope and is not awaited, so the
            // state is returned without waiting for it.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.syncShopProfile(shop, settings)
            }
        }

        // Today means createdAt at or after dayStartMillis. These status checks are
        // case-sensitive, unlike the label matching further down.
        val todaySales = sales.filter {
            it.createdAt >= dayStartMillis && it.status != "REFUNDED" && it.status != "CANCELLED"
        }
        val todayRevenue = todaySales.sumOf { it.total }
        val todayBillCount = todaySales.size
        // With no bills the average is 0.0, which avoids dividing by zero. For example, three
        // bills totalling 450.0 give 150.0.
        val averageBill = if (todayBillCount > 0) todayRevenue / todayBillCount else 0.0

        // The triple's positions are, in order, the sync-pending flag, the backup-pending flag and
        // the sync state.
        val syncPending = flags.first
        val backupPending = flags.second
        val syncState = flags.third

        // A blank code falls back to the country's currency, and that code formats every amount
        // below.
        var currencyCode = settings.currencyCode
        if (currencyCode.isBlank()) {
            currencyCode = CurrencyFormatter.currencyForCountry(settings.country)
        }

        // The date comes from the current clock in the device locale, not from dayStartMillis.
        val todayLabel = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())

        // Products with five or fewer units left count as low stock.
        val lowStockCount = products.count { it.stock <= 5.0 }

        // Only positive balances are summed, so negative ones never offset them. For example,
        // balances 100, -40 and 25 give 125.
        val outstandingCredit = summary.customerBalances.filter { it.balance > 0.0 }.sumOf { it.balance }

        val topSelling = summary.topSellingItems
        // The first topSellingItems entry becomes the headline product. In the subtitle, toInt
        // truncates its quantity, so 2.7 shows as 2.
        val topProductName = if (topSelling.isNotEmpty()) {
            topSelling.first().name
        } else {
            context.getString(R.string.dashboard_no_top_products)
        }
        val topProductSub = if (topSelling.isNotEmpty()) {
            context.getString(R.string.dashboard_top_product_sub, topSelling.first().quantity.toInt())
        } else {
            "0 sold today"
        }

        // Rows look up products by id. An unknown id yields null, and the row falls back to an
        // empty category and image path. If ids repeat, associateBy keeps the last product.
        val productsById = products.associateBy { it.id }

        val recentItemRows = summary.recentItems.map { item ->
            val product = productsById[item.productId]
            val time = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(item.soldAt))
            val quantity = QuantityFormatter.format(item.quantity, item.unit)
            val style = resolveProductStyle(item.name, product?.category ?: "")
            val amount = CurrencyFormatter.format(item.amount, currencyCode)
            // The subtitle joins the formatted quantity and the sale time with a bullet. Emoji and
            // tint come from the name-and-category style.
            RecentItemRow(
                item.id,
                item.productId,
                item.name,
                "$quantity \u2022 $time",
                amount,
                style.emoji,
                style.tint,
                product?.imagePath ?: "",
            )
        }

        // Ranks are 1-based from the list index. When the product isn't found, the quantity is
        // formatted with the unit "UNIT".
        val topProductRows = topSelling.mapIndexed { index, item ->
            val product = productsById[item.productId]
            val style = resolveProductStyle(item.name, product?.category ?: "")
            val soldLabel = context.getString(
                R.string.dashboard_sold_count_format,
                QuantityFormatter.format(item.quantity, product?.unit ?: "UNIT"),
            )
            val revenue = CurrencyFormatter.format(item.revenue, currencyCode)
            TopProductRow(
                index + 1,
                item.productId,
                item.name,
                soldLabel,
                revenue,
                style.emoji,
                style.tint,
                product?.imagePath ?: "",
            )
        }

        // Only cancelled sales are dropped, so refunded ones still appear with a Refunded label.
        // The rows are newest first, at most five.
        val recentSaleRows = sales.filter { it.status != "CANCELLED" }
            .sortedByDescending { it.createdAt }
            .take(5)
            .map { sale ->
                val pattern = if (sale.createdAt >= dayStartMillis) "h:mm a" else "dd MMM, h:mm a"
                val time = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(sale.createdAt))
                val mode = sale.paymentMode
                // Modes match case-insensitively, and UPI_QR takes its label from
                // CurrencyFormatter.createProfile. Unknown modes are title-cased, so "WALLET"
                // becomes "Wallet".
                val paymentLabel = when {
                    mode.equals("PAY_LATER", ignoreCase = true) -> "Credit"
                    mode.equals("UPI_QR", ignoreCase = true) ->
                        CurrencyFormatter.createProfile(currencyCode = currencyCode).upiLabel
                    mode.equals("CARD", ignoreCase = true) -> "Card"
                    mode.equals("CASH", ignoreCase = true) -> "Cash"
                    mode.equals("SPLIT", ignoreCase = true) -> "Split"
                    else -> mode.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }
                }
                // Every status other than refunded or pending is shown as Paid.
                val statusLabel = when {
                    sale.status.equals("REFUNDED", ignoreCase = true) -> "Refunded"
                    sale.status.equals("PENDING", ignoreCase = true) -> "Pending"
                    else -> "Paid"
                }
                // A blank bill number falls back to the first eight characters of the sale id.
                var billNumber = sale.billNumber
                if (billNumber.isBlank()) {
                    billNumber = sale.id.take(8)
                }
                RecentSaleRow(
                    sale.id,
                    billNumber,
                    time,
                    CurrencyFormatter.format(sale.total, currencyCode),
                    paymentLabel,
                    statusLabel,
                )
            }

        // Order decides precedence: explore, grace, paid, trial, expired. Grace is checked before
        // paid, so a paid license in grace shows PREMIUM_GRACE. An unknown trial day count is
        // treated as 30, which is safe. At 7 or fewer days the trial gets the warning state, so 7
        // warns and 8 doesn't.
        val planState = when {
            shop.isExploreMode() -> PlanState.EXPLORE_MODE
            license.inGracePeriod -> PlanState.PREMIUM_GRACE
            license.paid -> PlanState.PREMIUM
            license.isTrialActive() -> if ((license.trialDaysRemaining ?: 30) <= 7) {
                PlanState.TRIAL_ACTIVE_WARNING
            } else {
                PlanState.TRIAL_ACTIVE_SAFE
            }
            else -> PlanState.TRIAL_EXPIRED
        }

        var shopTitle = settings.shopName
        if (shopTitle.isBlank()) {
            shopTitle = "Retail POS"
        }

        val shopBadge = context.getString(R.string.dashboard_shop_badge, shop.code)
        val expiryDate = license.expiryDate
        val paid = license.paid
        val accessAllowed = license.accessAllowed
        val hasExpiryDate = expiryDate.isNotBlank()
        // The expiry warning needs both a known expiry date and denied access.
        val showExpiryWarning = license.expiryDate.isNotBlank() && !accessAllowed

        // Label, colors and icon for the license badge all come from
        // AppHelpers.buildLicenseBadge(license).
        val badgeLabel = AppHelpers.buildLicenseBadge(license).label
        val badgeContainerColor = AppHelpers.buildLicenseBadge(license).containerColor
        val badgeContentColor = AppHelpers.buildLicenseBadge(license).contentColor
        val badgeBorderColor = AppHelpers.buildLicenseBadge(license).borderColor
        val badgeIconRes = AppHelpers.buildLicenseBadge(license).iconRes
        AppHelpers.buildLicenseBadge(license)

        // The prompt never shows in explore mode, for paid licenses, or when the license source or
        // status is DEMO. For other licenses it stays hidden inside the window after creation and
        // shows once the window has passed. A createdAt of zero or less, or a creation time in the
        // future, shows it at once. For example, a license created 3 days ago hides the prompt,
        // and one created 20 days ago shows it.
        val showUpgradePrompt: Boolean
        if (shop.isExploreMode()) {
            showUpgradePrompt = false
        } else if (paid) {
            showUpgradePrompt = false
        } else {
            val shopLicense = license.license
            if (shopLicense.source != LicenseSource.DEMO && shopLicense.status != LicenseStatus.DEMO) {
                val createdAt = shopLicense.createdAt
                if (createdAt > 0L) {
                    val elapsed = System.currentTimeMillis() - createdAt
                    // 1209600000 ms = 14 days
                    showUpgradePrompt = !(elapsed >= 0L && elapsed < 1209600000L)
                } else {
                    showUpgradePrompt = true
                }
            } else {
                showUpgradePrompt = false
            }
        }

        // Renewal is shown only when it is required and access is already denied.
        val showRenewal = license.renewalRequired && !accessAllowed
        val graceDaysRemaining = license.graceDaysRemaining
        val onboardingIncomplete = completedSteps < 3
        val onboardingProgress = context.getString(R.string.onboarding_progress, completedSteps, 3)
        // The next step follows a fixed order: profile, then products, then payment. The
        // destination below mirrors it, sending both profile and payment to SETTINGS.
        val onboardingNext = if (!profileComplete) {
            context.getString(R.string.onboarding_next_profile)
        } else if (noProducts) {
            context.getString(R.string.onboarding_next_products)
        } else if (!paymentConfigured) {
            context.getString(R.string.onboarding_next_payment)
        } else {
            context.getString(R.string.onboarding_next_ready)
        }
        val onboardingDestination = if (!profileComplete) {
            DashboardDestination.SETTINGS
        } else if (noProducts) {
            DashboardDestination.PRODUCTS
        } else if (!paymentConfigured) {
            DashboardDestination.SETTINGS
        } else {
            DashboardDestination.POS
        }
        // The main action opens POS once any product exists, and otherwise opens PRODUCTS.
        val primaryDestination = if (!noProducts) DashboardDestination.POS else DashboardDestination.PRODUCTS

        val logoPath = settings.logoPath
        // The warning shows when either backup or sync is pending.
        val showSyncWarning = backupPending || syncPending
        val showPlanBadge = !shop.isExploreMode()

        // The text is "PRO" when paid, the remaining trial days (30 if unknown) during a trial,
        // and "0" once the trial has expired. It stays empty in explore mode, where the badge is
        // hidden.
        var planBadgeText = ""
        if (!shop.isExploreMode()) {
            planBadgeText = if (paid) {
                "PRO"
            } else if (license.isTrialActive()) {
                license.trialDaysRemaining?.toString() ?: "30"
            } else {
                "0"
            }
        }

        val isPaid = license.paid
        // The button depends on paid status alone, so unlike showUpgradePrompt it also shows in
        // explore mode.
        val showUpgradeButton = !isPaid
        val featureUnlocked = license.isFeatureUnlocked()

        // A product that has been synced at least once has a non-zero syncedAt.
        val hasSyncedProducts = products.any { it.syncedAt != 0L }

        // Arguments are positional, so their order must match the DashboardUiState constructor
        // exactly. Adding a field means inserting it at the same position here.
        return DashboardUiState(
            shopTitle,
            shopBadge,
            expiryDate,
            accessAllowed,
            hasExpiryDate,
            showExpiryWarning,
            badgeLabel,
            badgeContainerColor,
            badgeContentColor,
            badgeBorderColor,
            badgeIconRes,
            showUpgradePrompt,
            showRenewal,
            graceDaysRemaining,
            onboardingIncomplete,
            onboardingProgress,
            onboardingNext,
            onboardingDestination,
            primaryDestination,
            logoPath,
            showSyncWarning,
            syncPending,
            syncState,
            showPlanBadge,
            planBadgeText,
            showUpgradeButton,
            isPaid,
            featureUnlocked,
            settings.ownerName,
            currencyCode,
            todayRevenue,
            todayBillCount,
            summary.last7DaysRevenue,
            averageBill,
            settings.taxEnabled,
            settings.taxNumber,
            settings.pricesIncludeTax,
            todayLabel,
            lowStockCount,
            outstandingCredit,
            topProductName,
            topProductSub,
            recentItemRows,
            recentSaleRows,
            topProductRows,
            preferences.showRevenue,
            preferences.showInsights,
            preferences.recentSalesCount,
            preferences.topProductsCount,
            preferences.chartRangeDays,
            settings.lastBackupAt,
            preferences.layout,
            summary.customerCount,
            planState,
            shop.code,
            sales.size,
            hasSyncedProducts,
            true,
        )
    }
}
