/*
 * Turns sync, subscription and staff-mode state objects into text, colors, icons, visibility and
 * enabled flags on views handed in by the caller. Each function reads only its state argument plus
 * small holders shared with a fragment. The sync card keeps its spin animation on the controller,
 * so it persists between calls. The plan cards and the staff form use a stored plan or a loaded
 * flag to decide whether to redraw. The plan cards redraw only when the resolved plan changes, and
 * the staff form is filled only on the first call.
 */
package app.dashboard

import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.dashboard.ConflictDialogState as SyncHealth
import app.dashboard.DashboardUiState as SyncStatusState
import app.dashboard.SyncStatusSheet as SyncStatusController

/** Renders the cloud sync status card from [state]. */
fun bindSyncSettingsData(
    controller: SyncStatusController,
    container: FrameLayout,
    icon: ImageView,
    tvTitle: TextView,
    tvMessage: TextView,
    tvLastSync: TextView,
    tvPending: TextView,
    btnSyncNow: MaterialButton,
    state: SyncStatusState
) {

    val failed = state.failedSyncCount
    val health = state.cloudSyncHealth
    val isOnline = state.isOnline
    val pending = state.pendingSyncCount
    // Unsynced items drive the offline warning in the pending label, while lost items are counted
    // separately and appended later.
    val unsynced = pending + failed
    val lost = state.lostSyncCount
    // Any incomplete item replaces the timestamp entirely; for example, pending 2, failed 1 and
    // lost 0 gives "Incomplete (3 remaining)".
    val totalIncomplete = pending + failed + lost

    // Last sync label
    val lastSyncStr = if (totalIncomplete > 0) {
        "Incomplete ($totalIncomplete remaining)"
    } else {
        val lastSyncTime = state.lastSyncAt
        // A null or non-positive timestamp is treated as never synced.
        if (lastSyncTime != null && lastSyncTime > 0) {
            val now = System.currentTimeMillis()
            // A timestamp in the future gives a negative diff, which falls into the "Just now"
            // case.
            val diff = now - lastSyncTime
            when {
                diff < 60_000 -> "Just now"
                // Integer division rounds down, so a diff of 150_000 ms shows "2m ago".
                diff < 3_600_000 -> "${diff / 60_000}m ago"
                // This case is reached only when at least an hour has passed, so "Today at" never
                // shadows the minute labels.
                DateUtils.isToday(lastSyncTime) -> {
                    // A new formatter is built on each call with the device locale, so the label
                    // follows the current locale.
                    val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
                    "Today at ${sdf.format(Date(lastSyncTime))}"
                }

                else -> {
                    val sdf = SimpleDateFormat("dd MMM, h:mm a", Locale.getDefault())
                    sdf.format(Date(lastSyncTime))
                }
            }
        } else {
            "Never"
        }
    }


    tvLastSync.text = lastSyncStr

    // Pending queue label
    if (health == SyncHealth.OFFLINE && unsynced > 0) {
        tvPending.text = "$unsynced waiting to sync"
        tvPending.setTextColor(Color.parseColor("#D97706"))
    } else if (failed > 0) {
        tvPending.text = "$failed failed • $pending pending"
        tvPending.setTextColor(Color.parseColor("#DC2626"))
    } else if (pending > 0) {
        tvPending.text = "$pending pending"
        tvPending.setTextColor(Color.parseColor("#D97706"))
    } else if (lost == 0) {
        tvPending.text = "0 pending"
        tvPending.setTextColor(Color.parseColor("#16A34A"))
    } else {
        tvPending.text = "0 pending"
        tvPending.setTextColor(Color.parseColor("#D97706"))
    }

    // This step runs after every branch above; for example, lost 2 with nothing else gives "0
    // pending • 2 lost".
    if (lost > 0) {
        tvPending.text = "${tvPending.text} • $lost lost"
    }

    // Health status
    when (health) {
        SyncHealth.SYNCED -> {
            // Every state except SYNCING calls stopSpinAnimation before restyling the icon.
            controller.stopSpinAnimation(icon)
            tvTitle.text = "Synced"
            tvMessage.text = "All changes are safely backed up to the cloud."
            container.setBackgroundResource(R.drawable.bg_badge_circle_green)
            icon.setImageResource(R.drawable.ic_cloud_check)
            icon.setColorFilter(Color.parseColor("#16A34A"))
            // Sync Now stays usable whenever the device is online, even though everything is
            // already synced.
            btnSyncNow.isEnabled = isOnline
            btnSyncNow.text = "Sync Now"
        }

        SyncHealth.OFFLINE -> {
            controller.stopSpinAnimation(icon)
            tvTitle.text = "Offline"
            tvMessage.text = "No internet connection. Changes are safely saved locally."
            container.setBackgroundResource(R.drawable.bg_badge_circle_amber)
            icon.setImageResource(R.drawable.ic_cloud_off)
            icon.setColorFilter(Color.parseColor("#D97706"))
            btnSyncNow.isEnabled = false
            btnSyncNow.text = "Offline"
        }

        SyncHealth.SYNCING -> {
            tvTitle.text = "Syncing…"
            tvMessage.text = "Uploading updates and fetching latest cloud state..."
            container.setBackgroundResource(R.drawable.bg_badge_circle_blue)
            icon.setImageResource(R.drawable.ic_sync)
            icon.setColorFilter(Color.parseColor("#2563EB"))

            // The animation is created and started only once; later SYNCING renders find it stored
            // on the controller and leave the running rotation alone.
            if (controller.spinAnimation == null) {
                // The rotation pivots on the icon's own center, half its width and half its
                // height.
                controller.spinAnimation = RotateAnimation(
                    0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    duration = 1400
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                }
                // Here the null-safe call always runs, because the field was assigned on the line
                // above.
                controller.spinAnimation?.let { icon.startAnimation(it) }
            }
            btnSyncNow.isEnabled = false
            btnSyncNow.text = "Syncing…"
        }

        SyncHealth.PENDING -> {
            controller.stopSpinAnimation(icon)
            tvTitle.text = "Changes Pending"
            tvMessage.text = "$pending local changes waiting to be synced to the cloud."
            container.setBackgroundResource(R.drawable.bg_badge_circle_amber)
            icon.setImageResource(R.drawable.ic_sync)
            icon.setColorFilter(Color.parseColor("#D97706"))
            btnSyncNow.isEnabled = isOnline
            btnSyncNow.text = "Sync Now"
        }

        SyncHealth.FAILED -> {
            controller.stopSpinAnimation(icon)
            tvTitle.text = "Sync failed"
            tvMessage.text = "$failed items failed to sync. Review the queue."
            container.setBackgroundResource(R.drawable.bg_badge_circle_red)
            icon.setImageResource(R.drawable.ic_cloud_off)
            icon.setColorFilter(Color.parseColor("#DC2626"))
            btnSyncNow.isEnabled = isOnline
            btnSyncNow.text = "Retry Sync"
        }

        SyncHealth.NEEDS_ATTENTION -> {
            controller.stopSpinAnimation(icon)
            tvTitle.text = "Needs attention"
            // getLostMessage receives the items still waiting alongside the lost count.
            tvMessage.text = getLostMessage(pending, lost)
            container.setBackgroundResource(R.drawable.bg_badge_circle_amber)
            icon.setImageResource(R.drawable.ic_cloud_off)
            icon.setColorFilter(Color.parseColor("#D97706"))
            btnSyncNow.isEnabled = isOnline
            btnSyncNow.text = "Sync Now"
        }
    }
}

/** The sync sheet's message for [lost] items the queue gave up on (beside [pending] still waiting). */
private fun getLostMessage(pending: Int, lost: Int): String =
    if (pending > 0) "$lost items could not be synced and $pending are still waiting. Review the queue."
    else "$lost items could not be synced. Review the queue."

/**
 * SyncStatusSheet's collector: draws each dashboard state on the sheet's sync card
 * (bindSyncSettingsData), the sheet keeping the spin animation.
 */
class SettingsUiUpdater(
    private val sheet: SyncStatusController,
    private val iconContainer: FrameLayout,
    private val imageIcon: ImageView,
    private val textTitle: TextView,
    private val textSubtitle: TextView,
    private val textLastSync: TextView,
    private val textPendingCount: TextView,
    private val buttonSyncNow: MaterialButton,
) : suspend (SyncStatusState) -> Unit {
    override suspend fun invoke(state: SyncStatusState) = bindSyncSettingsData(
        sheet, iconContainer, imageIcon, textTitle, textSubtitle, textLastSync, textPendingCount, buttonSyncNow, state
    )
}
