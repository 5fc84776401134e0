/*
 * Receives Firebase Cloud Messaging callbacks, saves refreshed tokens and sends data messages to
 * one of two handlers, which run on an IO coroutine scope. Admin broadcasts are kept only if they
 * match this device's shop. Each one is upserted into the local notification table and shown as a
 * system notification only the first time its id is seen. Order messages pass the same shop check
 * and are then gated on the shop's license. Without paid access they show an upgrade prompt, mark
 * a sync as required and schedule a sync; with paid access they clear that flag, raise the order
 * alert and schedule a sync.
 */
package com.oblelin.datafleepos.fcm

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.alerts.ChannelConfig
import app.alerts.OrderNotifier
import app.license.PurchaseSyncStore
import app.menu.PaymentUtils
import app.messaging.fcm.DeviceIdentifier
import app.messaging.fcm.FcmServiceEntryPoint
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.sync.SyncScheduler
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.pos.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OblelinFirebaseMessagingService : FirebaseMessagingService() {

    @Inject lateinit var settingsRepository: DeviceIdentifier

    @Inject lateinit var customerOrderNotifier: OrderNotifier

    @Inject lateinit var syncScheduler: SyncScheduler

    @Inject lateinit var authRepository: AuthRepository

    @Inject lateinit var licenseRepository: LicenseRepository

    @Inject lateinit var sessionPreferences: PurchaseSyncStore

    @Inject lateinit var notificationDao: NotificationDao

    /**
     * Every callback launches its work on this scope, so the service callbacks return without
     * waiting on repository or database calls.
     */
    private val coroutineScope = PaymentUtils.createScope("FCMService", Dispatchers.IO)

    /** Hilt's injection of an @AndroidEntryPoint service: the fields are set before super.onCreate. */
    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as FcmServiceEntryPoint).injectOblelinFirebaseMessagingService(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is saved asynchronously, so onNewToken can return before the write finishes.
        coroutineScope.launch { settingsRepository.setFcmToken(token) }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        // A missing type becomes an empty string, so such a message can reach a handler only
        // through the saleId key.
        val msgType = data["type"].orEmpty()

        // Branch order matters: a broadcast that also carries saleId is handled as a broadcast.
        // Messages that match neither branch are ignored.
        when {
            msgType == "ADMIN_BROADCAST" -> {
                coroutineScope.launch { handleAdminBroadcast(data) }
            }
            msgType == "NEW_QR_ORDER" || data.containsKey("saleId") -> {
                coroutineScope.launch { handleNewQrOrder(data) }
            }
        }
    }

    suspend fun handleAdminBroadcast(data: Map<String, String>) {
        // Only the first emission of the stored license preferences is read. If none is stored, or
        // its shop id is blank, the broadcast is dropped.
        val shop = authRepository.licensePreferences.first() ?: return
        val shopId = shop.shopId.takeIf { it.isNotBlank() } ?: return

        val msgShopId = data["shopId"]
        // A message without a shopId applies to any shop, and one naming a different shop is
        // dropped. For example, stored "A" with message "B" returns here, while a blank message
        // shopId continues.
        if (!msgShopId.isNullOrBlank() && msgShopId != shopId) return

        // notificationId wins over broadcastId. If both are absent or blank, nothing is stored or
        // shown.
        val notificationId =
            data["notificationId"]?.takeIf { it.isNotBlank() }
                ?: data["broadcastId"]?.takeIf { it.isNotBlank() }
                ?: return

        val title = data["title"]?.takeIf { it.isNotBlank() } ?: return
        val message = data["message"]?.takeIf { it.isNotBlank() } ?: return
        // The category is compared case-insensitively, and any value other than BUSINESS,
        // including a missing one, falls back to the default category.
        val categoryRaw = data["category"]?.uppercase() ?: "OBLELIN"
        val category = if (categoryRaw == "BUSINESS") "BUSINESS" else "OBLELIN"
        val priorityStr = data["priority"]?.uppercase() ?: "NORMAL"
        // The sender's priority is mapped to a stored level: HIGH and WARNING become WARNING,
        // CRITICAL stays CRITICAL, and NORMAL or unknown values become INFO. The channel choice
        // later uses the raw uppercased priority instead, so WARNING lands on the normal channel.
        val levelStr =
            when (priorityStr) {
                "CRITICAL" -> "CRITICAL"
                "HIGH", "WARNING" -> "WARNING"
                else -> "INFO"
            }

        // Looking up the row first lets a redelivered broadcast overwrite its title and message
        // while keeping the original createdAt and read state.
        val existing = notificationDao.findById(notificationId)
        notificationDao.upsert(
            NotificationEntity(
                id = notificationId,
                shopId = shop.shopId,
                category = category,
                priority = levelStr,
                title = title,
                message = message,
                actionRoute = null,
                createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                isRead = existing?.isRead ?: false,
            )
        )

        // Only an id not stored before triggers a system notification, so repeated deliveries
        // update the stored row silently.
        if (existing == null) {
            postAdminBroadcastSystemNotification(
                notificationId = notificationId,
                title = title,
                message = message,
                priority = priorityStr,
            )
        }
    }

    private fun postAdminBroadcastSystemNotification(
        notificationId: String,
        title: String,
        message: String,
        priority: String,
    ) {
        // All system calls use the notifier's context. If no NotificationManager is available,
        // posting is skipped, but the row has already been stored.
        val context = customerOrderNotifier.context
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

        // HIGH and CRITICAL use a separate high-importance channel with vibration. Everything
        // else, WARNING included, uses the default-importance channel.
        val channelConfig =
            if (priority == "HIGH" || priority == "CRITICAL") {
                ChannelConfig(
                    channelId = "admin_broadcasts_high",
                    channelName = "Northwind Urgent Announcements",
                    description = "Critical and high-priority announcements from Northwind",
                    priority = NotificationCompat.PRIORITY_HIGH,
                    importance = NotificationManager.IMPORTANCE_HIGH,
                )
            } else {
                ChannelConfig(
                    channelId = "admin_broadcasts_normal",
                    channelName = "Northwind Announcements",
                    description = "Updates and announcements from Northwind",
                    priority = NotificationCompat.PRIORITY_DEFAULT,
                    importance = NotificationManager.IMPORTANCE_DEFAULT,
                )
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only when it is absent. Android keeps an existing channel's
            // importance, so editing these configs does not change channels that were already
            // created on a device.
            if (manager.getNotificationChannel(channelConfig.channelId) == null) {
                val channel =
                    NotificationChannel(
                        channelConfig.channelId,
                        channelConfig.channelName,
                        channelConfig.importance
                    )
                channel.description = channelConfig.description
                channel.enableVibration(channelConfig.importance == NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(channel)
            }
        }

        val intent =
            Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a
                // new one, and the target screen travels in the NAVIGATE_TO extra.
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("NAVIGATE_TO", "notifications")
            }

        // Using the id's hash as the request code gives each broadcast its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same code comes back.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                notificationId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val notificationBuilder =
            NotificationCompat.Builder(context, channelConfig.channelId)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(channelConfig.priority)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        // Default sound, vibration and lights are requested only for the high channel. On Android
        // O and later the channel's own settings govern these instead.
        if (channelConfig.priority == NotificationCompat.PRIORITY_HIGH) {
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        }

        val notification = notificationBuilder.build()
        // Below Android 13 there is no runtime notification permission, so posting is attempted
        // unconditionally.
        val hasPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED
            } else true

        if (hasPermission) {
            // runCatching discards any exception from notify, so a failed post never fails the
            // handler.
            runCatching {
                NotificationManagerCompat.from(context)
                    .notify(notificationId.hashCode(), notification)
            }
        }
    }

    suspend fun handleNewQrOrder(data: Map<String, String>) {
        // saleId is required here, so a NEW_QR_ORDER message without one stops at this line.
        val saleId = data["saleId"] ?: return
        val shop = authRepository.licensePreferences.first() ?: return
        val shopId = shop.shopId.takeIf { it.isNotBlank() } ?: return

        val msgShopId = data["shopId"]
        if (!msgShopId.isNullOrBlank() && msgShopId != shopId) return

        // Without a receiptNumber, the last six characters of saleId are used; for example,
        // "sale-000123456" gives "123456". A missing or unparsable totalAmount becomes 0.0.
        val receiptNo = data["receiptNumber"] ?: saleId.takeLast(6)
        val amount = data["totalAmount"]?.toDoubleOrNull() ?: 0.0
        val note = data["note"]

        val license = licenseRepository.getLicense(shopId)
        // Shops without paid access get an upgrade prompt instead of the order alert.
        if (!license.hasPaidAccess) {
            val context = customerOrderNotifier.context
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

            if (manager != null) {
                // This is called before posting so the notifier's channel exists; the builder
                // below posts to the customer_orders_v2 channel id.
                customerOrderNotifier.createChannel(manager)

                val title = context.getString(R.string.app_name)
                val message = context.getString(R.string.qr_order_pro_required_message)

                val intent =
                    Intent(context, MainActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("NAVIGATE_TO", "premium_upgrade")
                    }

                // Request code 0 and the fixed notification id below mean each unpaid order
                // replaces the previous prompt rather than adding another one.
                val pendingIntent =
                    PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                val notificationBuilder =
                    NotificationCompat.Builder(context, "customer_orders_v2")
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)

                val notification = notificationBuilder.build()

                val hasPermission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                                PackageManager.PERMISSION_GRANTED
                    } else {
                        true
                    }

                if (hasPermission) {
                    runCatching {
                        NotificationManagerCompat.from(context)
                            .notify(-1254689142, notification)
                    }
                }
            }

            // The flag records that an order arrived while access was unpaid. A sync is still
            // scheduled before the method returns without raising the order alert.
            sessionPreferences.setSyncRequired(true)
            syncScheduler.enqueueSyncNow()
            return
        } else {
            // With paid access the flag is cleared, and it is written only when it is currently
            // set.
            if (sessionPreferences.isSyncRequired()) {
                sessionPreferences.setSyncRequired(false)
            }
        }

        // The order alert receives the parsed amount, the sale id and the resolved receipt number.
        customerOrderNotifier.notifyOrder(
            total = amount,
            orderId = saleId,
            receiptNumber = receiptNo,
        )

        // Every order that passes the license check schedules an immediate sync after its alert.
        syncScheduler.enqueueSyncNow()
    }
}
