/*
 * Keeps the dashboard view in step with view-model state and unread notifications: a change of
 * scan mode may start a walkthrough, and the unread count for the current shop drives a badge.
 * observeViewLifecycle wraps collectScanModes so that collection runs only while the view
 * lifecycle is resumed. observeNotificationCount feeds each count into updateNotificationBadge,
 * which also reads the view model's current state.
 */
package app.dashboard

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

suspend fun collectScanModes(view: View, fragment: DashboardFragment) {
    // distinctUntilChanged keeps state updates that leave scanMode unchanged from re-triggering
    // the walkthrough. collectLatest cancels a running maybeStartWalkthrough when a new mode
    // arrives.
    fragment.dashboardViewModel.state
        .map { it.orderMode }
        .distinctUntilChanged()
        .collectLatest { mode ->
            fragment.maybeStartWalkthrough(view, mode)
        }
}

suspend fun observeViewLifecycle(view: View, fragment: DashboardFragment) {
    // repeatOnLifecycle suspends the caller until the lifecycle is destroyed. It cancels the block
    // when the view drops below RESUMED and restarts it, re-reading the current mode, on each
    // resume.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        collectScanModes(view, fragment)
    }
}

fun updateNotificationBadge(view: View, fragment: DashboardFragment, count: Int) {
    val countView = view.findViewById<TextView>(R.id.text_notification_badge_count)
    val dotView = view.findViewById<View>(R.id.notification_badge_dot)
    // The count replaces the dot. For example, 7 shows "7" and 150 shows "99+", while zero or a
    // negative count hides the number.
    if (count > 0) {
        countView?.visibility = View.VISIBLE
        countView?.text = if (count > 99) "99+" else count.toString()
        dotView?.visibility = View.GONE
    } else {
        countView?.visibility = View.GONE
        // Without a count, the dot only shows while an update is available.
        dotView?.visibility =
            if (fragment.dashboardViewModel.state.value.hasUpdateAvailable) View.VISIBLE else View.GONE
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
suspend fun observeNotificationCount(view: View, fragment: DashboardFragment) {
    val notificationRepository = fragment.notificationRepository
    // flatMapLatest cancels the unread query for the old shop whenever the shop id changes, so the
    // badge never mixes counts from two shops.
    notificationRepository.sessionContext.observeShopId()
        .flatMapLatest { shopId -> notificationRepository.unreadNotifications(shopId) }
        .flowOn(Dispatchers.Default)
        .map { it.size }
        .flowOn(Dispatchers.Default)
        .collectLatest { count ->
            updateNotificationBadge(view, fragment, count)
        }
}

/**
 * Navigates to [destinationId] once [lifecycle] has reached STARTED.
 */
suspend fun DashboardFragment.openWhenStarted(lifecycle: Lifecycle, destinationId: Int, args: Bundle?) {
    // withStarted suspends until the lifecycle is at least STARTED and only then runs the
    // navigation.
    lifecycle.withStarted { navigateTo(destinationId, args) }
}
