/*
 * Shows the sync status from the activity-scoped DashboardViewModel in a bottom sheet.
 * onViewCreated looks up the views and wires the close, view-queue and sync-now buttons. It then
 * collects viewModel.state while the view lifecycle is at least STARTED, passing each state to a
 * SettingsUiUpdater built from those views and the sheet itself. The spinAnimation field is public
 * and nullable, and stopSpinAnimation and onDestroyView are the shown places that reset it to
 * null.
 */
package app.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted
import app.navigation.NavigationHelper
import app.ui.BaseBottomSheetFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Bottom sheet that shows the current sync status, with close, view queue
 * and sync now buttons.
 */
@AndroidEntryPoint
class SyncStatusSheet : BaseBottomSheetFragment() {

    /**
     * activityViewModels gives this sheet the same DashboardViewModel instance as every other
     * fragment of the host activity that uses activityViewModels, so refreshSyncState here acts on
     * that shared instance.
     */
    private val viewModel: DashboardViewModel by activityViewModels()
    /**
     * Null means no animation is tracked; it is not set in this class, and both stopSpinAnimation
     * and onDestroyView return it to null.
     */
    var spinAnimation: RotateAnimation? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.bottom_sheet_sync_status, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buttonClose = view.findViewById<ImageView>(R.id.button_close_sync_sheet)
        val iconContainer = view.findViewById<FrameLayout>(R.id.container_sync_status_icon)
        val imageIcon = view.findViewById<ImageView>(R.id.image_sheet_sync_icon)
        val textTitle = view.findViewById<TextView>(R.id.text_sheet_sync_title)
        val textSubtitle = view.findViewById<TextView>(R.id.text_sheet_sync_subtitle)
        val textLastSync = view.findViewById<TextView>(R.id.text_sheet_last_sync)
        val textPendingCount = view.findViewById<TextView>(R.id.text_sheet_pending_count)
        val buttonOpenLog = view.findViewById<MaterialButton>(R.id.button_sheet_view_queue)
        val buttonSyncNow = view.findViewById<MaterialButton>(R.id.button_sheet_sync_now)

        buttonClose.setOnClickListener { dismiss() }
        buttonOpenLog.setOnClickListener {
            navigateWhenStarted(R.id.offlineQuestFragment)
        }
        // The sheet dismisses before acting. In the foreground, requestSync is tried, and only a
        // NO_SESSION result falls back to refreshSyncState. In the background no sync is requested
        // and the state is only refreshed.
        buttonSyncNow.setOnClickListener {
            dismiss()
            if (AppVisibility.isForeground) {
                val result = FireAndForgetSync.requestSync(requireContext())
                if (result == FireAndForgetSync.Result.NO_SESSION) {
                    viewModel.refreshSyncState()
                }
            } else {
                viewModel.refreshSyncState()
            }
        }

        // Observe state while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts
            // it on the next start. collectLatest cancels an unfinished update when a newer state
            // arrives, so only the latest state is fully applied.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collectLatest(
                    SettingsUiUpdater(
                        sheet = this@SyncStatusSheet,
                        iconContainer = iconContainer,
                        imageIcon = imageIcon,
                        textTitle = textTitle,
                        textSubtitle = textSubtitle,
                        textLastSync = textLastSync,
                        textPendingCount = textPendingCount,
                        buttonSyncNow = buttonSyncNow
                    )
                )
            }
        }
    }

    /**
     * Acts only when an animation is tracked; with spinAnimation null, the image is left untouched
     * even if it carries some other animation.
     */
    fun stopSpinAnimation(imageView: ImageView) {
        spinAnimation?.let {
            imageView.clearAnimation()
            spinAnimation = null
        }
    }

    /** Opens [destinationId] on the screen's NavController once the sheet is at least started. */
    fun navigateWhenStarted(destinationId: Int) {
        val navController = NavigationHelper.findNavController(this)
        lifecycleScope.launch { withStarted { navController.navigate(destinationId) } }
    }

    override fun onDestroyView() {
        // Cancelling before nulling stops a running spin before the view is released, so no
        // tracked animation outlives the view.
        spinAnimation?.cancel()
        spinAnimation = null
        super.onDestroyView()
    }
}
