/*
 * Builds the in-app alert list for a shop from data that is already loaded: products, settings,
 * unpaid takeaway sales, license state, update state, support tickets and broadcast messages. The
 * invoke operator unpacks a positional bundle and resets the repository's daily dismissal store
 * when the date has changed. It then appends alerts section by section into one mutable list. Each
 * alert's isRead flag comes from the permanent dismissed-id set, while any id in the daily
 * store is dropped from the result entirely. Remote and local broadcasts are merged by id before
 * the final sort by priority, category and timestamp.
 */
package app.repository

import android.content.Context
import app.currency.CurrencyFormatter
import app.model.AlertAction
import app.model.AlertCategory
import app.model.AlertPriority
import app.model.AppNotification
import app.model.LicenseEntitlement
import app.model.LicenseStatus
import app.navigation.NavigationHelper
import app.security.PinHasher
import app.update.UpdateAvailable
import app.update.UpdateState
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import com.google.firebase.Timestamp

/**
 * Keeps the repository, used for context and the daily dismissal fields, and a flag that decides
 * whether the cloud-paused alert can appear. Calls share no state except what invoke writes back
 * to the repository.
 */
private class AlertsCollector(
	private val repository: NotificationRepository,
	private val cloudAccessConfirmed: Boolean
) {
/**
 * The first list in loadedData is read by position: 0 is the product list, 1 the settings, 2 the
 * cloud-enabled flag, 3 the pending-order flag and the optional 4 the unpaid sales. Positions 0 to
 * 3 use plain get and as, so a short list or a wrong type throws. Position 4 falls back to an
 * empty list. The result is filtered and sorted, not just collected.
 */
suspend operator fun invoke(
            loadedData: Pair<List<Any?>, Triple<List<Map<String, Any?>>, List<NotificationEntity>, List<Map<String, Any?>>>>,
            subscription: LicenseEntitlement,
            cloudStatus: UpdateState,
            dismissedIds: Set<String>,
            @Suppress("UNUSED_PARAMETER") dismissedKeysState: Set<String>
        ): List<AppNotification> {
            // The context is only used to read string resources for the paid-access order warning.
            val context: Context = repository.context
            val (arrList, messageLists) = loadedData
            // The Triple holds, in order, support request maps, local notification entities and
            // remote broadcast maps.
            val (supportRequests, localBroadcasts, remoteBroadcasts) = messageLists

            val prodList: List<ProductEntity> = arrList.get(0) as List<ProductEntity>
            val settings: SettingsEntity = arrList.get(1) as SettingsEntity
            val staffPin = settings.staffPin
            val isCloudEnabled = arrList.get(2) as Boolean
            val isPendingPackedOrderAlertEnabled = arrList.get(3) as Boolean
            // If the fifth entry is missing or is not a list, the unpaid-orders section adds
            // nothing.
            val unpaidTakeawayOrders = (arrList.getOrNull(4) as? List<SaleEntity>) ?: emptyList()

            // Ids the user has already dismissed.
            val removedAlertsPermanent = dismissedIds.toSet()

            // Daily dismissal store, cleared when the date changes.
            val currentStoreDate = NotificationRepository.currentDate()
            // When the stored date differs from today, the new date is written and an empty set is
            // pushed through dismissAll, so yesterday's daily dismissals stop
            // hiding alerts. Calling invoke therefore changes repository state. On the same day,
            // the current value of the dismissed-keys holder is read instead.
            val storedDismissedKeys = if (repository.dismissedNotificationsDate != currentStoreDate) {
                repository.dismissedNotificationsDate = currentStoreDate
                val cleared = emptySet<String>()
                repository.dismissAll(cleared)
                cleared
            } else {
                repository.dismissedNotificationKeys.value
            }

            // One capture of the clock keeps all relative timestamps consistent. The offsets
            // further down (ten, twenty and thirty minutes, one hour, one day) place alerts in
            // time order within the same priority and category.
            val nowTime = System.currentTimeMillis()
            val alerts = mutableListOf<AppNotification>()

            // ----------------------------------------------------
            // 0. CRITICAL & ACTION AREA
            // ----------------------------------------------------

            if (isPendingPackedOrderAlertEnabled && !subscription.hasPaidAccess) {
                // Raised only when the pending-order option is on and hasPaidAccess is false. The
                // fixed id lets a permanent dismissal keep it hidden.
                alerts.add(AppNotification(
                    id = "pending_pro_order_warning",
                    category = AlertCategory.ACTION_REQUIRED,
                    priority = AlertPriority.CRITICAL,
                    title = context.getString(R.string.qr_order_pro_required_title),
                    message = context.getString(R.string.qr_order_pro_required_message),
                    timestamp = nowTime,
                    isRead = "pending_pro_order_warning" in removedAlertsPermanent,
                    actionType = AlertAction.NAVIGATE_UPGRADE,
                    actionPayload = "premium_upgrade",
                    actionLabel = "Subscribe"
                ))
            }

            // Requires both the cloud-enabled setting and a constructor flag saying access was not
            // confirmed.
            if (isCloudEnabled && !cloudAccessConfirmed) {
                val id = "cloud_access_paused"
                alerts.add(AppNotification(
                    id = id,
                    category = AlertCategory.ACTION_REQUIRED,
                    priority = AlertPriority.WARNING,
                    title = "Cloud sync paused",
                    message = "Billing and your data keep working on this device. We could not confirm cloud access for your shop, so backup and sync are paused. Contact support@pos-helpdesk.example and we will restore it.",
                    timestamp = nowTime,
                    isRead = id in removedAlertsPermanent
                ))
            }

            if (unpaidTakeawayOrders.isNotEmpty()) {
                // Only the first sale in the given list drives the title and the amount; the rest
                // only add to the count.
                val firstOrder = unpaidTakeawayOrders.first()

                // Title parts: "Token #N", a table label and a customer or counter name.
                var receiptToken: String? = null
                var orderName: String? = null
                // Example: tableId null and note "Token # 6838 · Table 4 · Counter, Guest" split
                // on the middle dot into three parts. The token part gives "Token #6838", the
                // table part sets "Table 4", and the comma part gives "Guest" as the name. The
                // title is "Token #6838 · Guest".
                val displayTitle = run {
                    // Table label from the sale's table id; a "Table ..." note part is only a fallback.
                    var tableNumber = firstOrder.tableId?.takeIf { it.isNotBlank() }?.let { "Table $it" }
                    // Token, table and name parts from the note.
                    firstOrder.note?.trim()?.split("·")
                        ?.map { it.trim() }
                        ?.filter { it.isNotEmpty() }
                        ?.forEach { part ->
                            when {
                                // Flexible matching for "Token" extraction (supports Token #6838 or Token # 6838)
                                part.startsWith("Token ", ignoreCase = true) -> {
                                    // All spaces are removed before taking the text after "#", so
                                    // "Token # 6838" and "Token #6838" both yield "6838".
                                    val cleaned = part.replace(" ", "").trim()
                                    val num = cleaned.substringAfter("#").trim()
                                    // The first token found wins; later token parts are ignored.
                                    if (num.isNotEmpty() && receiptToken == null) {
                                        receiptToken = "Token #$num"
                                    }
                                }
                                // A table part from the note only fills the label when the sale
                                // had no non-blank tableId.
                                part.startsWith("Table ", ignoreCase = true) -> {
                                    if (tableNumber == null) tableNumber = part
                                }
                                // For parts with a comma, the text after the last comma becomes
                                // the name, but only if it has a letter and no name is set yet.
                                part.contains(",") -> {
                                    val name = part.substringAfterLast(",", part).trim()
                                    if (orderName == null && name.isNotEmpty() && name.any { it.isLetter() }) orderName = name
                                }
                                // Branch order matters: token and table parts are matched first,
                                // so they never become the name. Any other part with a letter
                                // fills the name only once.
                                orderName == null && part.any { it.isLetter() } -> {
                                    orderName = part
                                }
                            }
                        }
                    // Prefer: token and name > token > name > table > receipt number
                    when {
                        // With "Token #12" and name "Guest" the title is "Token #12 · Guest".
                        // Without either, it falls back to the table label, then the receipt
                        // number, then a fixed text.
                        receiptToken != null && !orderName.isNullOrBlank() -> "$receiptToken · $orderName"
                        receiptToken != null -> receiptToken
                        !orderName.isNullOrBlank() -> orderName
                        tableNumber != null -> tableNumber
                        firstOrder.receiptNumber.isNotBlank() -> firstOrder.receiptNumber
                        else               -> "Customer Order"
                    }
                }

                // Formats the first order's total only, not the sum of all unpaid orders.
                val totalUnpaidAmt = CurrencyFormatter.formatMoney(firstOrder.totalAmount)
                // With three unpaid sales the message ends with "and 2 other customer orders",
                // since the first one is named.
                val msgText = if (unpaidTakeawayOrders.size == 1) {
                    "$displayTitle ($totalUnpaidAmt) is unpaid and pending. Tap to review and record payment."
                } else {
                    "$displayTitle ($totalUnpaidAmt) and ${unpaidTakeawayOrders.size - 1} other customer orders are pending payment. Tap to review and record payment."
                }
                // With one sale the heading is singular; with four it reads "Unpaid Customer
                // Orders (4)".
                val headTitle = if (unpaidTakeawayOrders.size == 1) "Unpaid Customer Order" else "Unpaid Customer Orders (${unpaidTakeawayOrders.size})"

                // One fixed id for the unpaid-orders alert, whatever order is shown first.
                val alertId = "unpaid_customer_orders"

                // isRead is always false here, so the permanent dismissed set never affects
                // this alert; only the daily store filter at the end can hide it. The timestamp is
                // the first order's createdAt, not the current time.
                alerts.add(AppNotification(
                    id = alertId,
                    category = AlertCategory.ACTION_REQUIRED,
                    priority = AlertPriority.CRITICAL,
                    title = headTitle,
                    message = msgText,
                    timestamp = firstOrder.createdAt,
                    isRead = false,
                    actionType = AlertAction.NAVIGATE_ORDERS,
                    actionLabel = "Review Orders →"
                ))
            }

            // isNullOrBlank short-circuits, so PinHasher.verifyPin only sees a non-blank stored
            // PIN. The alert shows when staff mode is on and the PIN is empty or verifies as
            // "0000".
            if (settings.staffModeEnabled && (staffPin.isNullOrBlank() || PinHasher.verifyPin("0000", staffPin))) {
                val id = "staff_mode_default_pin"
                alerts.add(AppNotification(
                    id = id,
                    category = AlertCategory.ACTION_REQUIRED,
                    priority = AlertPriority.WARNING,
                    title = "Staff mode is on",
                    message = "This terminal locks to the billing screen for cashiers. The unlock PIN is 0000. Change it in Settings > Store Profile so staff cannot reach your reports.",
                    timestamp = nowTime,
                    isRead = id in removedAlertsPermanent
                ))
            }

            // ----------------------------------------------------
            // 1. SUBSCRIPTION & UPGRADE NUDGES
            // ----------------------------------------------------
            val isPaidUser = subscription.isPaid
            // The license expiryDate is a nullable epoch-millisecond value. It only sets the
            // timestamp and expiry check for the expiry alerts below.
            val license = subscription.license
            val expiryDate = license.expiryDate

            // Nudge for free users; the id changes every day.
            if (!isPaidUser && !subscription.isTrialActive && license.status != LicenseStatus.PREMIUM_EXPIRED) {
                // Adding today's date to the id means a dismissal lasts one day and the nudge
                // returns the next. Trial users and users with an expired premium license get
                // their own alerts instead.
                val id = "premium_upgrade_${NotificationRepository.currentDate()}"
                // Country-aware yearly price.
                val cy = CurrencyFormatter.createProfile(settings.country, settings.currencyCode)
                // The yearly price string comes from a currency profile built from the shop's
                // country and currency code.
                alerts.add(AppNotification(
                    id = id,
                    category = AlertCategory.SUBSCRIPTION,
                    priority = AlertPriority.INFO,
                    title = "Unlock PRO",
                    message = "Get Cloud Sync, automatic backups and AI sales insights. ${cy.yearlyPrice} on the yearly plan.",
                    timestamp = nowTime,
                    isRead = id in removedAlertsPermanent,
                    actionType = AlertAction.NAVIGATE_UPGRADE,
                    actionLabel = "See plans →"
                ))
            }

            // Trial & Expiry Warnings
            if (!isPaidUser) {
                // A trial with more than three days left gives a daily info alert. One to three
                // days gives a warning whose id carries the day count, so dismissing
                // "trial_ending_3d" does not hide "trial_ending_2d". Zero days, or an expiry
                // already past, gives a critical alert.
                if (subscription.isTrialActive) {
                    // A null remaining count is read as 0, which leads to the trial-expired
                    // branch.
                    val trialDaysLeft = subscription.trialDaysRemaining ?: 0
                    if (trialDaysLeft > 3) {
                        val id = "trial_active_${NotificationRepository.currentDate()}"
                        alerts.add(AppNotification(
                            id = id,
                            category = AlertCategory.SUBSCRIPTION,
                            priority = AlertPriority.INFO,
                            title = "$trialDaysLeft days left in your trial",
                            message = "Cloud Sync and automatic backups are included until then. Reports and AI Insights need a paid plan.",
                            timestamp = nowTime - 3600000,
                            isRead = id in removedAlertsPermanent,
                            actionType = AlertAction.NAVIGATE_UPGRADE,
                            actionLabel = "See plans →"
                        ))
                    } else if (trialDaysLeft <= 3 && trialDaysLeft > 0) {
                        val id = "trial_ending_${trialDaysLeft}d"
                        alerts.add(AppNotification(
                            id = id,
                            category = AlertCategory.SUBSCRIPTION,
                            priority = AlertPriority.WARNING,
                            title = "Trial ending soon",
                            message = "Your Tillbright PRO trial ends in $trialDaysLeft ${if (trialDaysLeft == 1) "day" else "days"}.",
                            timestamp = nowTime - 3600000,
                            isRead = id in removedAlertsPermanent,
                            actionType = AlertAction.NAVIGATE_UPGRADE,
                            actionLabel = "Continue with PRO →"
                        ))
                    } else if (trialDaysLeft == 0 || (expiryDate != null && expiryDate <= nowTime)) {
                        // Ensure expiry timestamp is valid, fallback to 30 mins ago if it's 0 or future
                        val resolvedExpiry = if (expiryDate != null && expiryDate > 0L && expiryDate <= nowTime) expiryDate else nowTime - 1800000L
                        // The timestamp is the real expiry only when it is positive and not in the
                        // future. Otherwise it is thirty minutes before now; for example, a null
                        // expiryDate gives nowTime minus 1800000. A negative day count with no
                        // past expiry adds no alert.
                        alerts.add(AppNotification(
                            id = "trial_expired",
                            category = AlertCategory.SUBSCRIPTION,
                            priority = AlertPriority.CRITICAL,
                            title = "PRO trial ended",
                            message = "Your trial has expired. Upgrade to keep automatic Cloud Sync and AI reports.",
                            timestamp = resolvedExpiry,
                            isRead = "trial_expired" in removedAlertsPermanent,
                            actionType = AlertAction.NAVIGATE_UPGRADE,
                            actionLabel = "Renew PRO →"
                        ))
                    }
                } else if (license.status == LicenseStatus.PREMIUM_EXPIRED) {
                    // Same timestamp rule as the trial-expired alert, for a paid license whose
                    // status is PREMIUM_EXPIRED.
                    val resolvedExpiry = if (expiryDate != null && expiryDate > 0L && expiryDate <= nowTime) expiryDate else nowTime - 1800000L
                    alerts.add(AppNotification(
                        id = "sub_expired",
                        category = AlertCategory.SUBSCRIPTION,
                        priority = AlertPriority.CRITICAL,
                        title = "Subscription expired",
                        message = "Your PRO features are currently paused. Renew now to restore full access.",
                        timestamp = resolvedExpiry,
                        isRead = "sub_expired" in removedAlertsPermanent,
                        actionType = AlertAction.NAVIGATE_UPGRADE,
                        actionLabel = "Renew Now →"
                    ))
                }
            }

            // ----------------------------------------------------
            // 2. STOCK ALERTS
            // ----------------------------------------------------
            val zeroStockItems = prodList.filter { it.stockQuantity <= 0 && it.isActive }
            // Inactive products are skipped. Quantity at or below zero counts as out of stock, and
            // 1 through 5 inclusive counts as low, so 5 is low and 6 is not.
            val lowStockItems = prodList.filter { it.stockQuantity > 0 && it.stockQuantity <= 5 && it.isActive }

            if (zeroStockItems.isNotEmpty()) {
                // With five empty items the message reads "A, B and 3 more are currently out of
                // stock".
                val names = zeroStockItems.take(2).joinToString(", ") { it.name }
                val remaining = if (zeroStockItems.size > 2) " and ${zeroStockItems.size - 2} more" else ""
                // The id is keyed to the first empty product. A dismissal holds until a different
                // product heads the filtered list.
                val id = "stock_out_${zeroStockItems.first().id}"
                alerts.add(AppNotification(
                    id = id,
                    category = AlertCategory.STOCK,
                    priority = AlertPriority.WARNING,
                    title = "Out of stock",
                    message = "$names$remaining are currently out of stock.",
                    timestamp = nowTime - 600000,
                    isRead = id in removedAlertsPermanent,
                    actionType = AlertAction.NAVIGATE_PRODUCTS,
                    actionLabel = "View Products →"
                ))
            }

            if (lowStockItems.isNotEmpty()) {
                val first = lowStockItems.first()
                // Only the first low item is named. Its id keys both the dismissal and the
                // product-edit action, and toInt drops any fraction, so 4.5 shows as 4.
                val id = "stock_low_${first.id}"
                alerts.add(AppNotification(
                    id = id,
                    category = AlertCategory.STOCK,
                    priority = AlertPriority.WARNING,
                    title = "Low stock alert",
                    message = "${first.name} is running low (${first.stockQuantity.toInt()} units left).",
                    timestamp = nowTime - 1200000,
                    isRead = id in removedAlertsPermanent,
                    actionType = AlertAction.NAVIGATE_PRODUCT_EDIT,
                    actionPayload = first.id,
                    actionLabel = "Update Stock →"
                ))
            }

            // ----------------------------------------------------
            // 3. APP UPDATE ALERT
            // ----------------------------------------------------
            when (cloudStatus) {
                is UpdateAvailable -> {
                    // Only the UpdateAvailable state adds an alert. Its timestamp is set one day
                    // back, so it sorts below newer alerts of equal priority and category.
                    val id = "app_update_available"
                    alerts.add(AppNotification(
                        id = id,
                        category = AlertCategory.OBLELIN,
                        priority = AlertPriority.INFO,
                        title = "New version available",
                        message = "Tillbright update is ready with speed improvements and latest billing features.",
                        timestamp = nowTime - 86400000,
                        isRead = id in removedAlertsPermanent,
                        actionType = AlertAction.NAVIGATE_ABOUT,
                        actionLabel = "Update Now →"
                    ))
                }
                else -> {}
            }

            // ----------------------------------------------------
            // 4. SUPPORT RESPONSES
            // ----------------------------------------------------
            for (reqMap in supportRequests) {
                // Accept both adminReply and replyMessage
                val adminReply = (reqMap["adminReply"] as? String) ?: (reqMap["replyMessage"] as? String)
                // Requests without a non-blank reply in either field produce no alert.
                if (!adminReply.isNullOrBlank()) {
                    // Both times must be stored as Long; any other type falls back to 0 or to
                    // createdAt.
                    val createdAt = (reqMap["createdAt"] as? Long) ?: 0L
                    val updatedAt = (reqMap["updatedAt"] as? Long) ?: createdAt
                    // Without a ticketId, a number in 1000 to 9999 is derived from createdAt. For
                    // 1700000123456 ms: 1700000123 s mod 9000 is 8123, plus 1000 gives "#SR-9123".
                    // A createdAt of 0 uses the fixed fallback.
                    val rawTicketId = (reqMap["ticketId"] as? String)?.ifBlank { null } ?: run {
                        val num = if (createdAt > 0) 1000 + (createdAt / 1000 % 9000) else 1045L
                        "#SR-$num"
                    }
                    // The status is compared in upper case, and a missing status counts as OPEN.
                    val status = (reqMap["status"] as? String ?: "OPEN").uppercase()
                    val isResolved = status in listOf("RESOLVED", "CLOSED")

                    // An open ticket's id includes the hash of the trimmed reply, so a new reply
                    // gets a new id and shows again after an earlier one was dismissed. A resolved
                    // ticket keeps one id per ticket.
                    val alertId = if (isResolved) "support_resolved_${rawTicketId}" else "support_reply_${rawTicketId}_${adminReply.trim().hashCode()}"
                    val title = if (isResolved) "Ticket Resolved: $rawTicketId" else "Support Team: $rawTicketId"
                    
                    val displayMsg = if (isResolved) {
                        // Quotes at most the first 40 characters of the original request; a blank
                        // request uses the generic sentence.
                        val origMsg = (reqMap["message"] as? String ?: "").take(40).ifBlank { null }
                        if (origMsg != null) {
                            "Your request '$origMsg' was resolved."
                        } else {
                            "Your support ticket was resolved."
                        }
                    } else {
                        adminReply
                    }

                    // The action target is the request's "id" field, or the ticket id when that is
                    // absent.
                    alerts.add(AppNotification(
                        id = alertId,
                        category = AlertCategory.OBLELIN,
                        priority = if (isResolved) AlertPriority.SUCCESS else AlertPriority.INFO,
                        title = title,
                        message = displayMsg,
                        timestamp = updatedAt,
                        isRead = alertId in removedAlertsPermanent,
                        actionType = AlertAction.NAVIGATE_SUPPORT,
                        actionPayload = (reqMap["id"] as? String) ?: rawTicketId,
                        actionLabel = "View Ticket →"
                    ))
                }
            }

            // ── ADMIN BROADCASTS ─────────────────────────────────────────────────────────
            val mergedBroadcasts = linkedMapOf<String, AppNotification>()
            // This set is shared by both loops. It holds remote broadcastId values and local
            // actionRoute values, so a local row whose route matches a remote broadcastId is
            // skipped too.
            val seenBroadcastIds = mutableSetOf<String>()

            // Remote rows first; local rows with the same id cannot replace them.
            for (map in remoteBroadcasts) {
                // Rows missing a non-blank id, title or message are skipped without error.
                val notifId = map["id"] as? String ?: continue
                if (notifId.isBlank()) continue
                val legacyBroadcastId = (map["broadcastId"] as? String)?.ifBlank { null }
                // add returns false for a broadcastId already seen, so the first remote row with
                // that value wins.
                if (legacyBroadcastId != null && !seenBroadcastIds.add(legacyBroadcastId)) continue
                val title = (map["title"] as? String)?.ifBlank { null } ?: continue
                val rawMessage = (map["message"] as? String)?.ifBlank { null } ?: continue
                val msg = rawMessage
                // createdAt may be a Long, another Number or a Firebase Timestamp. Anything else,
                // including null, uses the current time.
                val ts = when (val raw = map["createdAt"]) {
                    is Long -> raw
                    is Number -> raw.toLong()
                    is Timestamp -> raw.toDate().time
                    else -> null
                } ?: System.currentTimeMillis()
                val isReadOnDevice = map["read"] as? Boolean ?: false
                // Only "BUSINESS", in any case, maps to the business category; every other value,
                // or none, gets the default.
                val catStr = (map["category"] as? String)?.uppercase() ?: "OBLELIN"
                val cat = if (catStr == "BUSINESS") AlertCategory.BUSINESS else AlertCategory.OBLELIN
                val priorityStr = map["priority"] as? String
                val priority = NavigationHelper.priorityOf(priorityStr)
                // A remote row counts as dismissed if its own read flag is set or its id is in the
                // permanent set.
                val isItemDismissed = isReadOnDevice || notifId in removedAlertsPermanent

                // A later remote row with the same id replaces the earlier one. LinkedHashMap
                // keeps the slot where that id was first inserted.
                mergedBroadcasts[notifId] = AppNotification(
                    id = notifId,
                    category = cat,
                    priority = priority,
                    title = title,
                    message = msg,
                    timestamp = ts,
                    isRead = isItemDismissed
                )
            }

            // Local rows second: for an existing remote row they can only mark it as read.
            for (notif in localBroadcasts) {
                // The route is used only as a duplicate key, not for navigation.
                val route = notif.actionRoute?.ifBlank { null }
                val alreadyReadOnDevice = notif.isRead

                val remote = mergedBroadcasts[notif.id]
                // For an id already filled from remote data, the local row can only mark it read.
                // It never clears a dismissal and never replaces the title or message.
                if (remote != null) {
                    if (alreadyReadOnDevice && !remote.isRead) {
                        mergedBroadcasts[notif.id] = remote.copy(
                            isRead = true
                        )
                    }
                    continue
                }

                // A local row whose route was already seen is dropped.
                if (route != null && !seenBroadcastIds.add(route)) continue

                mergedBroadcasts[notif.id] = AppNotification(
                    id = notif.id,
                    category = if (notif.category?.uppercase() == "BUSINESS") AlertCategory.BUSINESS else AlertCategory.OBLELIN,
                    priority = NavigationHelper.priorityOf(notif.priority),
                    title = notif.title,
                    message = notif.message,
                    timestamp = notif.createdAt,
                    isRead = alreadyReadOnDevice || notif.id in removedAlertsPermanent
                )
            }

            // Broadcasts go after all other alerts. Any id in today's dismissal store is then
            // removed, whatever its isRead value, and the rest are sorted by descending
            // priority ordinal, category ordinal and timestamp. sortedWith is stable, so full ties
            // keep the order of insertion.
            alerts.addAll(mergedBroadcasts.values.toList())

            // Drop alerts dismissed for today, then sort.
            return alerts.filter { it.id !in storedDismissedKeys }.sortedWith(compareByDescending<AppNotification> { it.priority.ordinal }
                .thenByDescending { it.category.ordinal }
                .thenByDescending { it.timestamp })
        }
}

/** Runs the collector for the repository over one set of loaded inputs (see invoke). */
internal suspend fun NotificationRepository.collectAlerts(
    loadedData: Pair<List<Any?>, Triple<List<Map<String, Any?>>, List<NotificationEntity>, List<Map<String, Any?>>>>,
    subscription: LicenseEntitlement,
    cloudStatus: UpdateState,
    cloudAccessConfirmed: Boolean
): List<AppNotification> =
    AlertsCollector(this, cloudAccessConfirmed)(loadedData, subscription, cloudStatus, readNotificationIds.value, dismissedNotificationKeys.value)
