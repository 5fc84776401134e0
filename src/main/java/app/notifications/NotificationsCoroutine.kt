package app.notifications

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

internal class NotificationsCoroutine(
    private val fragment: NotificationsBottomSheet,
    private val mode: Int,
) {
    suspend fun run() {
        if (mode == 0) {
            val repository = fragment.notificationRepository
            // Mode 0 rebuilds the list on Default whenever the source changes, dropping stale
            // builds. flowOn moves only that upstream work, so the sheet updates below run in the
            // caller's context.
            repository.dataSource.observeChanges()
                .mapLatest { repository.buildNotifications(it) }
                .flowOn(Dispatchers.Default)
                .collectLatest { notifications ->
                    fragment.notifications = notifications
                    // Update chip to show unread count
                    val unreadCount = notifications.count { it.isUnread }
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
