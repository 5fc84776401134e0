/*
 * Runs one of twenty small jobs picked by an integer opcode, so a single Runnable type can be
 * posted to a handler, executor or view. Each instance carries three untyped slots that run()
 * casts to the types its opcode expects. Most cases either forward the slots to another class's
 * static member or call one of the private helpers below. The helpers scroll a form field into
 * view, replace a stored database key with a verified derived one, start emoji font loading,
 * report finished background work to listeners, lay out a spotlight tour step, and show an NFC
 * write result.
 */
package app.auth

import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.menu.FailureResult
import app.menu.WriteResult
import app.menu.WriteSuccess
import app.model.AlertAction
import app.settings.ui.NfcWriteDialogFragment
import com.oblelin.pos.R

class DispatchRunnable : Runnable {

    /**
     * These slots carry no type of their own; their meaning depends on opcode. A wrong value
     * therefore fails with ClassCastException only when run() executes, not when the object is
     * built.
     */
    val receiver: Any?
    val argument: Any?
    val extra: Any?
    val opcode: Int

    // Data-holder constructor: (field0, field1, field2, opcode)
    constructor(field0: Any?, field1: Any?, field2: Any?, opcode: Int) {
        this.receiver = field0
        this.argument = field1
        this.extra = field2
        this.opcode = opcode
    }

    /**
     * The opcode picks the branch. Only the opcodes the app posts are here (0, 1, 12, 19); the
     * others stand in DispatchRunnableUnbuilt.kt, out of the build.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val scrollView   = receiver   as ScrollView
                val viewToCenter = argument   as View
                val button       = extra      as Button
                // Scroll the focused field into view; for the phone field keep the button below it visible.
                if (scrollView.isAttachedToWindow && viewToCenter.isAttachedToWindow) {
                    // The field's own drawing rect is mapped into the ScrollView's content
                    // coordinates, so its top can be compared directly with scroll offsets. For
                    // example, at density 2 a field whose top is at 500 gives a target of 500 -
                    // 200 = 300.
                    val viewRect = Rect()
                    viewToCenter.getDrawingRect(viewRect)
                    scrollView.offsetDescendantRectToMyCoords(viewToCenter, viewRect)
                    val density = scrollView.resources.displayMetrics.density
                    val topMargin = (100 * density).toInt()
                    // For the phone field the target is chosen so the button's bottom ends 24dp
                    // above the visible bottom edge. For example, with a button bottom of 1400,
                    // density 2 and a height of 1000, the target is 1400 + 48 - 1000 = 448.
                    // coerceAtLeast(0) keeps the target from going negative when the button is
                    // already visible.
                    val scrollTarget = if (viewToCenter.id == R.id.input_register_phone) {
                        val buttonRect = Rect()
                        button.getDrawingRect(buttonRect)
                        scrollView.offsetDescendantRectToMyCoords(button, buttonRect)
                        (buttonRect.bottom + (24 * density).toInt() - scrollView.height).coerceAtLeast(0)
                    } else {
                        (viewRect.top - topMargin).coerceAtLeast(0)
                    }
                    scrollView.smoothScrollTo(0, scrollTarget)
                }
            }
            1 -> {
                val scrollView   = receiver   as ScrollView
                val viewToCenter = argument   as View
                val fragmentView = extra      as View
                // Same as above, but only ever scrolls down.
                if (scrollView.isAttachedToWindow && viewToCenter.isAttachedToWindow) {
                    val viewRect = Rect()
                    viewToCenter.getDrawingRect(viewRect)
                    scrollView.offsetDescendantRectToMyCoords(viewToCenter, viewRect)
                    val density = scrollView.resources.displayMetrics.density
                    val scrollTarget = if (viewToCenter.id == R.id.input_register_phone) {
                        // The button is looked up from the fragment view by id on every run
                        // instead of being passed in.
                        val continueButton = fragmentView.findViewById<View>(R.id.button_step_1_continue)
                        val buttonRect = Rect()
                        continueButton.getDrawingRect(buttonRect)
                        scrollView.offsetDescendantRectToMyCoords(continueButton, buttonRect)
                        (buttonRect.bottom + (24 * density).toInt() - scrollView.height).coerceAtLeast(0)
                    } else {
                        (viewRect.top - (100 * density).toInt()).coerceAtLeast(0)
                    }
                    // Scrolling happens only when the target lies below the current offset, so
                    // content the user has already scrolled past is never pulled back up.
                    if (scrollTarget > scrollView.scrollY) {
                        scrollView.smoothScrollTo(0, scrollTarget)
                    }
                }
            }
            12 -> {
                // The callback slot may be null, in which case nothing happens.
                val callback  = receiver as ((AlertAction, String) -> Unit)?
                val listener  = argument as AlertAction
                val order     = extra    as String
                callback?.invoke(listener, order)
            }
            19 -> nfcShowResult(
                dialogFragment = receiver  as NfcWriteDialogFragment,
                result         = argument  as WriteResult,
                ctx            = extra     as FragmentActivity
            )
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private fun nfcShowResult(
        dialogFragment: NfcWriteDialogFragment,
        result: WriteResult,
        ctx: FragmentActivity
    ) {
        if (!dialogFragment.isAdded) return
        // The when has no else branch, so WriteSuccess and FailureResult must cover every
        // WriteResult.
        val message = when (result) {
            is WriteSuccess   -> dialogFragment.getString(R.string.nfc_write_success)
            is FailureResult -> result.reason
        }
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        // Only a success ends the NFC session; after a failure the dialog stays open so the user
        // can retry.
        if (result is WriteSuccess) {
            dialogFragment.finishSession(false, false)
        }
    }

    companion object {
        /**
         * TAG is used only by the key-derivation log messages. The spotlight constants are in dp
         * and are scaled by the overlay's density where they are used.
         */
        private const val TAG = "DatabaseEncryption"
        private const val KEY_DERIVED_PREFIX = "derived_key_"
        /**
         * The counter always shows this fixed total, whatever step list is being shown.
         */
        private const val SPOTLIGHT_TOTAL_STEPS: Int = 12
        private const val SPOTLIGHT_TOOLTIP_MAX_WIDTH_DP: Float = 380f
        private const val SPOTLIGHT_TOOLTIP_EDGE_MARGIN_DP: Float = 20f
    }
}
