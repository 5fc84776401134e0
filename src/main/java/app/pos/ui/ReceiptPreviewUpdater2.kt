/*
 * Suspends to push receipt preview state into a fixed set of buttons, texts, layouts and images of
 * a receipt preview fragment. Mode 0 collects the view model's UI state directly and hands each
 * emission to renderReceiptPreview. Any other mode runs observeReceiptPreview inside
 * repeatOnLifecycle on the view lifecycle owner, so the work is cancelled when the view drops
 * below STARTED and begins again when it returns. Both paths pass the same views and flags through
 * unchanged.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import kotlinx.coroutines.flow.collectLatest

/**
 * Returns only when its collection or lifecycle block ends, so it belongs in its own launched
 * coroutine.
 */
suspend fun ReceiptPreviewUpdater2(
    fragment: ReceiptPreviewFragment,
    firstButton: Button,
    secondButton: Button,
    thirdButton: Button,
    firstText: TextView,
    secondText: TextView,
    thirdText: TextView,
    fourthText: TextView,
    fifthText: TextView,
    sixthText: TextView,
    seventhText: TextView,
    eighthText: TextView,
    firstLayout: LinearLayout,
    ninthText: TextView,
    tenthText: TextView,
    eleventhText: TextView,
    twelfthText: TextView,
    secondLayout: LinearLayout,
    thirdLayout: LinearLayout,
    thirteenthText: TextView,
    fourteenthText: TextView,
    firstImage: ImageView,
    secondImage: ImageView,
    firstFlag: Boolean,
    secondFlag: Boolean,
    view: View,
    mode: Int,
) {
    // Mode chooses only whether collection is bound to the view lifecycle; the views are never
    // read or changed here.
    when (mode) {
        // Renders every emitted receipt state into the preview views
        0 -> fragment.viewModel.uiState.collectLatest { state ->
            renderReceiptPreview(
                state,
                firstButton, secondButton, thirdButton, fragment,
                firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText, eighthText,
                firstLayout, ninthText, tenthText, eleventhText, twelfthText,
                secondLayout, thirdLayout, thirteenthText, fourteenthText,
                firstImage, secondImage, firstFlag, secondFlag, view
            )
        }

        // Observes the receipt preview only while the view lifecycle is at least STARTED
        else -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each return to STARTED calls this afresh, so it must tolerate being started many
            // times.
            observeReceiptPreview(
                fragment, firstButton, secondButton, thirdButton,
                firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText, eighthText,
                firstLayout, ninthText, tenthText, eleventhText, twelfthText,
                secondLayout, thirdLayout, thirteenthText, fourteenthText,
                firstImage, secondImage, firstFlag, secondFlag, view
            )
        }
    }
}
