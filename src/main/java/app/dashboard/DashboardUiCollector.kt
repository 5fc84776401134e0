/*
 * Connects dashboard and purchase-entry view-model flows to renderer objects that update the
 * passed-in views. Each collector runs until its coroutine is cancelled, and the dashboard one
 * also restarts with the view lifecycle. The renderer classes do the actual view work; these
 * functions only choose how values are collected.
 */
package app.dashboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Renders each dashboard state, dropping a render still running when a newer state arrives. */
suspend fun CoroutineScope.bindStateFlowCollection(
    fragment: DashboardFragment,
    titleText: TextView,
    subtitleText: TextView,
    avatarImage: ShapeableImageView,
    firstValueText: TextView,
    secondValueText: TextView,
    thirdValueText: TextView,
    fourthValueText: TextView,
    firstPanel: View,
    secondPanel: View,
    iconImage: ImageView,
    indicatorView: View
) {
    // collectLatest cancels the renderer's block for the previous state as soon as a newer state
    // is emitted. The receiver scope is passed in so the renderer can launch work in the
    // collecting scope.
    fragment.viewModel.state.collectLatest(
        DashboardStateRenderer(
            titleText, subtitleText, fragment, avatarImage,
            firstValueText, secondValueText, thirdValueText, fourthValueText,
            firstPanel, this, secondPanel, iconImage, indicatorView
        )
    )
}

/** Runs the dashboard collection while the view lifecycle is at least STARTED. */
suspend fun collectDashboardWhileStarted(
    fragment: DashboardFragment,
    titleText: TextView,
    subtitleText: TextView,
    avatarImage: ShapeableImageView,
    firstValueText: TextView,
    secondValueText: TextView,
    thirdValueText: TextView,
    fourthValueText: TextView,
    firstPanel: View,
    secondPanel: View,
    iconImage: ImageView,
    indicatorView: View,
    trailingView: View
) {
    // repeatOnLifecycle uses the view's lifecycle, not the fragment's, so collection follows the
    // view being created and destroyed.
    val viewLifecycleOwner = fragment.viewLifecycleOwner
    // The block starts each time the view reaches STARTED and is cancelled when it falls below
    // STARTED, so no view is updated while the screen is stopped. The call suspends until the
    // lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        bindStateFlowCollection(
            fragment, titleText, subtitleText, avatarImage,
            firstValueText, secondValueText, thirdValueText, fourthValueText,
            firstPanel, secondPanel, iconImage, indicatorView
        )
    }
}
