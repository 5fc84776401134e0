package app.notifications

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal class NotificationsCoroutine(
    private val fragment: NotificationsBottomSheet,
    private val mode: Int,
) {
    suspend fun run() {
        if (mode == 0) {
            val repository = fragment.notificationRepository
            // Mode 0 follows the repository's notification list; collectLatest drops a redraw
            // that a newer list overtakes.
            repository.observeNotifications()
                .collectLatest { notifications ->
                    fragment.notifications = notifications
                    // Update chip to show unread count
                    val unreadCount = notifications.count { !it.isRead }
                    // For example, three unread items show "3 unread", and none shows "All caught
                    // up".
                    fragment.unreadChip.text = if (unreadCount > 0) "$unreadCount unread" else "All caught up"
                    fragment.applyFilter()
                }
        } else {
            // Mode 1 reruns the mode 0 collection each time the view reaches STARTED and cancels
            // it when the view drops below.
            fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                NotificationsCoroutine(fragment, 0).run()
            }
        }
    }
}
