/*
 * Binds the About screen's views to the view model's uiState. Kind 0 collects the flow directly.
 * Any other kind wraps that collection in repeatOnLifecycle on the view lifecycle, building a
 * fresh kind 0 instance each time the view reaches STARTED.
 */
package app.about

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.expense.viewmodel.FragmentUiCoroutine
import com.oblelin.datafleepos.ui.about.AboutFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.collectLatest

class AboutUiCollector(
    val fragment: AboutFragment,
    val versionText: TextView,
    val channelText: TextView,
    val updateText: TextView,
    val updateButton: MaterialButton,
    val statusText: TextView,
    val licenseText: TextView,
    val kind: Int
) {
    suspend fun collect() {
        when (kind) {
            // collectLatest cancels work on a state when a newer one arrives, so the views end up
            // showing the latest state.
            0 -> fragment.viewModel.uiState.collectLatest(
                FragmentUiCoroutine(
                    versionText,
                    channelText,
                    updateText,
                    updateButton,
                    statusText,
                    licenseText,
                    null
                )
            )
            else -> {
                val lifecycleOwner = fragment.getViewLifecycleOwner()
                // The block is cancelled on STOPPED and rerun on each return to STARTED, and this
                // call suspends until the view lifecycle is destroyed.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    AboutUiCollector(
                        fragment,
                        versionText,
                        channelText,
                        updateText,
                        updateButton,
                        statusText,
                        licenseText,
                        0
                    ).collect()
                }
            }
        }
    }
}
