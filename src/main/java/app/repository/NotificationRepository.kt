/*
 * Keeps track of which notifications the user has read and which they have dismissed for the
 * current day. Both lists are saved as string sets in a private SharedPreferences file and
 * mirrored in StateFlows. When the repository is built, the dismissed set is restored only if its
 * saved day matches today; otherwise it is cleared. markAsRead updates the preferences and the
 * flow at once, then passes the Room update and the pending-order cleanup to a background IO
 * scope.
 */
package app.repository

import android.content.Context
import app.license.PurchaseSyncStore
import app.menu.PaymentUtils
import app.remote.FirestoreAccess
import app.remote.SupportRequestRepository
import app.update.InAppUpdater
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import kotlinx.coroutines.Dispatchers
import app.model.AppNotification
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationRepository(
    internal val context: Context,
    internal val sessionPreferences: PurchaseSyncStore,
    internal val productRepository: ProductRepository,
    internal val licenseRepository: LicenseRepository,
    internal val authRepository: AuthRepository,
    internal val settingsRepository: SettingsRepository,
    internal val inAppUpdateManager: InAppUpdater,
    internal val salesRepository: SalesRepository,
    internal val supportRequestRemoteDataSource: SupportRequestRepository,
    internal val notificationDao: NotificationDao?,
    internal val broadcastNotificationRemoteDataSource: FirestoreAccess
) {
    companion object {
        private const val DISMISSED_DATE_KEY = "dismissed_notifications_date"
        private const val DISMISSED_KEYS_KEY = "dismissed_notifications_keys"
        private const val READ_IDS_KEY = "read_notification_ids"

        /**
         * Gives a yyyy-MM-dd day string in the default locale, which is compared by plain string
         * equality to decide whether saved dismissals still apply.
         */
        @JvmStatic
        fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    internal val preferences = context.getSharedPreferences("oblelin_notifications", Context.MODE_PRIVATE)
    internal val scope = PaymentUtils.createScope("NotificationRepository", Dispatchers.IO)
    /**
     * Read ids are loaded once here. getStringSet can return null, so an empty set is used in that
     * case.
     */
    internal val readNotificationIds = MutableStateFlow(preferences.getStringSet(READ_IDS_KEY, emptySet()) ?: emptySet())
    internal val dismissedNotificationKeys: MutableStateFlow<Set<String>>
    internal var dismissedNotificationsDate: String

    init {
        val emptySet = emptySet<String>()
        val storedDate = preferences.getString(DISMISSED_DATE_KEY, "") ?: ""
        val today = currentDate()

        // Dismissed notifications only last for the day they were dismissed on.
        if (storedDate != today) {
            // The reset saves today's date along with the empty set, so a second construction on
            // the same day keeps any dismissals made since.
            preferences
                .edit()
                .putString(DISMISSED_DATE_KEY, today)
                .putStringSet(DISMISSED_KEYS_KEY, emptySet)
                .apply()
            dismissedNotificationKeys = MutableStateFlow(emptySet)
        } else {
            dismissedNotificationKeys = MutableStateFlow(preferences.getStringSet(DISMISSED_KEYS_KEY, emptySet) ?: emptySet)
        }

        dismissedNotificationsDate = currentDate()
    }

    fun markAsRead(notificationId: String) {
        // This one id also triggers clearing of the pending pro order, and that work runs off the
        // calling thread.
        if (notificationId == "pending_pro_order_warning") {
            scope.launch { sessionPreferences.setSyncRequired(false) }
        }

        // The set is copied before adding so the stored instance is not changed. A new set with an
        // extra element differs by equality, so the StateFlow emits; re-marking an id that is
        // already read gives an equal set and no emission.
        val mutableSet = readNotificationIds.value.toMutableSet()
        mutableSet.add(notificationId)
        preferences.edit().putStringSet(READ_IDS_KEY, mutableSet).apply()
        readNotificationIds.value = mutableSet

        // When notificationDao is null, only the preferences record the read state.
        scope.launch {
            notificationDao?.markRead(notificationId)
        }
    }

    /**
     * The given keys replace the stored set rather than adding to it, so any key left out of keys
     * is no longer dismissed.
     */
    fun dismissAll(keys: Set<String>) {
        dismissedNotificationsDate = currentDate()
        preferences
            .edit()
            .putString(DISMISSED_DATE_KEY, dismissedNotificationsDate)
            .putStringSet(DISMISSED_KEYS_KEY, keys)
            .apply()
        dismissedNotificationKeys.value = keys
    }

    /** The session whose shop the dashboard's badge follows (observeShopId()). */
    internal val sessionContext: AuthRepository get() = authRepository

    /** The signed-in shop's alerts; follows the session's shop. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeNotifications(): Flow<List<AppNotification>> =
        authRepository.observeShopId().flatMapLatest { shopId -> alertsFor(shopId) }

    /** The shop's alerts not yet read (neither read nor dismissed for good). */
    fun unreadNotifications(shopId: String): Flow<List<AppNotification>> =
        alertsFor(shopId).map { alerts -> alerts.filter { !it.isRead } }

    /**
     * AlertsCollector over the shop's products, settings, unpaid pending orders, licence, update
     * state, support replies, local notifications and remote broadcasts; re-runs on each change,
     * and on each read or dismissal.
     */
    private fun alertsFor(shopId: String): Flow<List<AppNotification>> {
        val messages = combine(
            flow { emit(supportRequestRemoteDataSource.fetchRequests(shopId)) },
            notificationDao?.observeForShop(shopId) ?: flowOf(emptyList()),
            flow { emit(broadcastNotificationRemoteDataSource.fetchBroadcasts(shopId)) }
        ) { support, local, remote -> Triple(support, local, remote) }
        val shopData = combine(
            productRepository.observeProducts(),
            settingsRepository.settings.filterNotNull(),
            salesRepository.saleDao.observeSalesForShop(shopId)
        ) { products, settings, sales ->
            Triple(products, settings, sales.filter { it.paymentMode == "PENDING" && it.status !in CLOSED_ORDER_STATUSES })
        }
        return combine(
            shopData, messages, licenseRepository.observeLicense(shopId), inAppUpdateManager.updateState,
            combine(readNotificationIds, dismissedNotificationKeys) { read, dismissed -> read to dismissed }
        ) { (products, settings, unpaid), lists, license, update, _ ->
            val cloudEnabled = license.hasPaidAccess && !shopId.startsWith("local_demo_")
            collectAlerts(
                listOf(products, settings, cloudEnabled, sessionPreferences.isSyncRequired(), unpaid) to lists,
                license, update, cloudAccessConfirmed = true
            )
        }
    }
}

/** Sale statuses of orders that no longer wait for payment. */
private val CLOSED_ORDER_STATUSES = setOf("COMPLETED", "CANCELLED", "REFUNDED", "REJECTED")
