/*
 * The dashboard view model's two session tasks. seedOnboardingDemoSales gives the explore-mode
 * store a first day of sales (one paid in cash, one on credit for a demo customer) so the
 * dashboard's figures, reports and dues have something to show; a real shop and a demo store that
 * already has sales are left alone. currentSessionState refreshes the signed-in shop when the
 * dashboard loads: its licence, and, online, its merchant record and a sync. withSyncStatus puts
 * the sync queue and connectivity on the dashboard state, withLicense the shop's licence.
 */
package app.dashboard

import app.currency.NetworkMonitor
import app.model.CartItem
import app.model.LicenseEntitlement
import app.model.LicenseSource
import app.model.LicenseStatus
import app.pos.ui.CurrencyMath
import app.remote.ShopRepository
import app.repository.CustomerManager
import app.repository.LicenseRepository
import app.repository.SalesRepository
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.transfer.SessionManager
import kotlinx.coroutines.flow.first

suspend fun seedOnboardingDemoSales(
    sessionContext: SessionManager,
    salesRepository: SalesRepository,
    customerLedgerRepository: CustomerManager
) {
    val shop = sessionContext.getActiveSession() ?: return
    if (!shop.isExploreMode() || salesRepository.observeSales().first().isNotEmpty()) return
    val products = salesRepository.productDao.getActiveProducts(shop.shopId).take(3)
    if (products.isEmpty()) return
    val customer = customerLedgerRepository.addCustomer(null, "Demo Customer", "9876543210", "")
    val lines = products.map { CartItem(it.id, it.name, it.price, it.pricePaise, quantity = 1.0, measurementUnit = it.measurementUnit) }
    // The first sale takes every line and is paid in cash; the second, on credit, takes the first line.
    for ((cart, customerId) in listOf(lines to null, lines.take(1) to customer.id)) {
        val subtotal = cart.sumOf { it.totalPrice }
        val totals = CurrencyMath.computeReceiptTotals(subtotal, 0.0, false, 0.0, false, 0.0, 0.0, null)
        salesRepository.createSale(
            cart, if (customerId == null) "CASH" else "PAY_LATER", totals,
            customerId = customerId,
            paymentStatus = if (customerId == null) "PAID" else "UNPAID"
        ).getOrThrow()
    }
}

@Suppress("UNUSED_PARAMETER")
suspend fun currentSessionState(
    licenseRepository: LicenseRepository,
    merchantRegistryRemoteDataSource: ShopRepository,
    customerLedgerRepository: CustomerManager,
    syncManager: SyncManager,
    syncScheduler: SyncScheduler,
    storedToken: String?,
    networkMonitor: NetworkMonitor
) {
    // storedToken is the shop id of the session active when the load began; none, or the
    // device-only demo store, has nothing remote to refresh.
    val shopId = storedToken ?: return
    if (shopId.startsWith("local_demo_")) return
    licenseRepository.resolveLicense(shopId)
    if (networkMonitor.isOnline()) {
        runCatching { merchantRegistryRemoteDataSource.touchMerchant(shopId) }
        syncScheduler.enqueueSyncNow()
    }
}

/**
 * The state with the sync queue's [pending] uploads and connectivity, the health picked as
 * SyncStatusCalculator does for these two inputs: offline first, then pending, else synced.
 */
fun DashboardUiState.withSyncStatus(pending: Int, isOnline: Boolean): DashboardUiState = copy(
    isOnline = isOnline,
    pendingSyncCount = pending,
    cloudSyncHealth = when {
        !isOnline -> ConflictDialogState.OFFLINE
        pending > 0 -> ConflictDialogState.PENDING
        else -> ConflictDialogState.SYNCED
    }
)

/**
 * The state with the shop's [license], as DashboardStateBuilder derives it. The plan goes in order
 * explore, grace, paid, trial (the warning at 7 days left or fewer; unknown days count as 30),
 * else expired; the days text is "PRO" when paid, the trial's days, else "0". Reports and AI need
 * a paid plan, QR orders a paid plan or a running trial. The upgrade promo waits out the first
 * 14 days from the trial's start, and never shows when paid or in explore mode.
 */
fun DashboardUiState.withLicense(license: LicenseEntitlement): DashboardUiState {
    val explore = license.license.shopId.startsWith("local_demo_")
    val started = license.license.trialStartedAt
    val elapsed = System.currentTimeMillis() - started
    return copy(
        trialState = when {
            explore -> SubscriptionStatus.EXPLORE_MODE
            license.isGracePeriod -> SubscriptionStatus.PREMIUM_GRACE
            license.isPaid -> SubscriptionStatus.PREMIUM
            license.isTrialActive ->
                if ((license.trialDaysRemaining ?: 30) <= 7) SubscriptionStatus.TRIAL_ACTIVE_WARNING else SubscriptionStatus.TRIAL_ACTIVE_SAFE
            else -> SubscriptionStatus.TRIAL_EXPIRED
        },
        accessAllowed = license.accessAllowed,
        graceDaysRemaining = license.graceDaysRemaining,
        showTrialDaysBadge = !explore,
        trialDaysBadgeText = when {
            explore -> ""
            license.isPaid -> "PRO"
            license.isTrialActive -> license.trialDaysRemaining?.toString() ?: "30"
            else -> "0"
        },
        reportsAndAiEnabled = license.isPaid,
        qrOrderingAllowed = license.hasPaidAccess,
        showUpgradePromo = !explore && !license.isPaid && license.license.plan != LicenseSource.DEMO &&
            license.license.status != LicenseStatus.DEMO && !(started > 0L && elapsed >= 0L && elapsed < 1209600000L),
    )
}
