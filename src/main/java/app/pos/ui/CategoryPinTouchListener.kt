/*
 * Watches touches passing through the category RecyclerView to detect a mostly horizontal
 * right-to-left drag. ACTION_DOWN records the start point and arms tracking. ACTION_MOVE either
 * claims the gesture once the leftward travel passes slop, or disarms tracking once the vertical
 * travel passes slop, so normal scrolling goes on. Up, cancel or a child's disallow request also
 * disarm it, and nothing is tracked while the category adapter is expanded.
 */
package app.pos.ui

import android.content.SharedPreferences
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.pos.PosFragment

// A leftward swipe over the categories hides the category panel unless it is pinned
class CategoryPinTouchListener(val fragment: PosFragment, val slop: Int, val leftPanel: LinearLayout, val rightPanel: LinearLayout, val divider: android.view.View?) : RecyclerView.OnItemTouchListener {

    private var downX = 0f
    private var downY = 0f
    private var tracking = false

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        // While the adapter is expanded every event passes straight through.
        if (fragment.categoryAdapter.isExpanded) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                tracking = true
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!tracking || fragment.categoryAdapter.isExpanded) return false
                // dx is positive only when the finger has moved left of where it went down.
                val dx = downX - e.x
                val dy = kotlin.math.abs(e.y - downY)
                val slop = slop.toFloat()
                // With slop 16 and dx 20, a dy of 10 passes (20 > 11) and the gesture is taken,
                // but a dy of 19 fails (20 < 20.9) and also disarms tracking below.
                if (dx > slop && dx > dy * 1.1f) {
                    tracking = false
                    // The pin preference defaults to true, so the panel hides only once it has
                    // been stored as false.
                    if (!(fragment.accessibilityPrefs.prefs).getBoolean("pref_pin_category_tablet", true)) {
                        PosFragment.applyCategoryPin(leftPanel, rightPanel, divider, false)
                        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                    }
                    // Returns true even when the panel is pinned, so this listener consumes the
                    // swipe and the rest of the gesture goes to onTouchEvent.
                    return true
                }
                // After vertical travel passes slop the gesture counts as a scroll and can no
                // longer become a hide swipe.
                if (dy > slop) tracking = false
                return false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                tracking = false
                return false
            }
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> tracking = false
        }
    }

    /**
     * When a child asks not to be intercepted, tracking stops, so a later move in the same gesture
     * cannot hide the panel.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (disallowIntercept) tracking = false
    }
}
