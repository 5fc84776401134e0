/*
 * Edge-swipe detector inside a `RecyclerView` that opens the category panel. It keeps its own
 * start point and tracking flag per instance. When a move qualifies, intercepting it makes the
 * `RecyclerView` send the rest of the gesture to `onTouchEvent`, which only clears tracking at the
 * end. A drag that turns mostly vertical stops tracking for good within that gesture.
 */
package app.pos.ui

import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.pos.PosFragment

/**
 * [RecyclerView.OnItemTouchListener] that captures swipe-right gestures starting from the
 * left [edgeWidth] px of the RecyclerView and opens the category panel.
 *
 * Uses two-phase gesture detection:
 * 1. **ACTION_DOWN** — starts tracking only if the touch lands in the left edge zone.
 * 2. **ACTION_MOVE** — fires if the horizontal delta clears [minDistance] and exceeds
 *    the vertical delta by a factor of more than 1.1 (reject diagonal scrolls).
 *
 * [onRequestDisallowInterceptTouchEvent] resets tracking state when the RecyclerView
 * delegates the gesture to a child view (e.g. a product item being tapped), preventing
 * the tap from being followed by a spurious panel open.
 */
internal class SwipeRecyclerTouchListener(
    private val panel: LinearLayout,
    private val edgeWidth: Int,
    private val minDistance: Int,
    private val drawer: LinearLayout,
    private val anchorView: View?
) : RecyclerView.OnItemTouchListener {

    private var startX = 0f
    private var startY = 0f
    /**
     * True only between an edge-zone down event and the first event that opens the panel, cancels
     * or rules out the swipe.
     */
    private var tracking = false

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val action = e.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            // The negated comparison also rejects a NaN x; unlike the full-screen listener, x = 0
            // is a valid start here.
            if (panel.visibility == View.VISIBLE || !(e.x <= edgeWidth)) {
                tracking = false
                return false
            }
            startX = e.x
            startY = e.y
            tracking = true
            return false
        }

        if (action == MotionEvent.ACTION_MOVE && tracking) {
            val dx = e.x - startX
            val dy = Math.abs(e.y - startY)
            // Fire only when horizontal drag is clearly dominant (ratio 1.1:1 vs vertical).
            // This rejects slightly-diagonal scrolls that would otherwise open the panel.
            if (dx > minDistance && dx > dy * 1.1f) {
                tracking = false
                PosFragment.applyCategoryPin(panel, drawer, anchorView, true)
                rv.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                // Returning true lets the `RecyclerView` take over the gesture, and its children
                // get a cancel instead of finishing a tap or scroll.
                return true
            }
            // Too much vertical movement → treat as a scroll, not a swipe.
            if (dy > minDistance) tracking = false
            return false
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false
        }
        return false
    }

    /** Resets tracking when the child view intercepts the gesture (e.g. product tap). */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (disallowIntercept) tracking = false
    }

    /**
     * Called only after interception. The panel is already open by then, so all that is left is to
     * clear the flag when the gesture ends.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            tracking = false
        }
    }
}
