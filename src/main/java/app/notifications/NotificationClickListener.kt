/*
 * Handles the sheet's close and mark-all-read buttons. Mode 0 dismisses the sheet. Any other mode
 * merges every held notification id into the read set, stores it in preferences, replaces the
 * in-memory set and then launches a task on the repository scope.
 */
package app.notifications

import android.view.View
import app.printing.pipeline.PosTaskCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationClickListener(
    private val fragment: NotificationsBottomSheet,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 0) {
            fragment.dismiss()
        } else {
            // Mark every shown notification as read and persist the ids
            val repository = fragment.notificationRepository
            val notifications = fragment.notifications
            // Copies the current set so earlier read ids are kept; repeated ids collapse.
            val readIds = repository.readNotificationIds.value.toMutableSet()
            for (notification in notifications) {
                readIds.add(notification.id)
            }
            repository.preferences.edit().putStringSet("read_notification_ids", readIds).apply()
            repository.readNotificationIds.value = readIds
            repository.scope.launch(block = PosTaskCoroutine(2, null, notifications, repository) as suspend CoroutineScope.() -> Unit)
        }
    }

}
