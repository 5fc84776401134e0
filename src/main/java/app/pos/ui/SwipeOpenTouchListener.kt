/*
 * Edge-swipe detector for a whole screen that opens the category panel through
 * `PosFragment.setCategoryPanelVisibility`. Its start coordinates live in shared `Ref.FloatRef`
 * holders passed in by the caller, not in the listener. A start X of 0 means "not tracking".
 */
package app.pos.ui

import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.oblelin.datafleepos.ui.pos.PosFragment

/**
 * Full-screen touch listener that intercepts horizontal swipe-right gestures
 * originating from the left edge strip and opens the department categories panel.
 *
 * - ACTION_DOWN: records start position only if the finger is inside [edgeThreshold] px from
 *   the left edge.
 * - ACTION_MOVE: if the horizontal delta exceeds [minDistance] and exceeds the vertical
 *   delta by a factor of more than 1.1 (rejecting diagonal scrolls), opens the panel.
 * - ACTION_UP / ACTION_CANCEL: resets tracking state.
 *
 * Returns true only for the move that opens the panel; all other touches continue
 * propagating to their normal consumers.
 */
internal class SwipeOpenTouchListener(
    private val panel: LinearLayout?,
    private val edgeThreshold: Int,
    private val startX: kotlin.jvm.internal.Ref.FloatRef,
    private val startY: kotlin.jvm.internal.Ref.FloatRef,
    private val minDistance: Int,
    private val drawer: LinearLayout,
    private val anchorView: View?
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val startX = this.startX
        val startY = this.startY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only start tracking if the panel is closed and touch begins within the edge zone
                if (panel?.visibility != View.VISIBLE && event.x <= edgeThreshold) {
                    startX.element = event.x
                    startY.element = event.y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Nothing to do if we didn't start in the edge zone or the panel is already open
                if (panel != null && panel.visibility == View.VISIBLE) return false
                // Written as a negation so that NaN is rejected too; a touch that starts exactly
                // at x = 0 is never tracked.
                if (!(startX.element > 0f)) return false
                val deltaX = event.x - startX.element
                val deltaY = Math.abs(event.y - startY.element)
                // Open if horizontal delta is decisive and greater than vertical (not a diagonal scroll)
                if (deltaX > minDistance && deltaX > deltaY * 1.1f) {
                    // Clearing the start first keeps later moves in the same gesture from opening
                    // the panel again.
                    startX.element = 0f
                    PosFragment.applyCategoryPin(panel, drawer, anchorView, true)
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                startX.element = 0f
            }
        }
        return false
    }
}
