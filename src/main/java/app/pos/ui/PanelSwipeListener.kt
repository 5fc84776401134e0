/*
 * Detects a rightward horizontal swipe and reveals the category panel. ACTION_DOWN records the raw
 * start point in the FloatRefs. Each ACTION_MOVE measures from that point, because the refs keep
 * it between separate touch events.
 */
package app.pos.ui

import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.math.abs

class PanelSwipeListener(
    val startXRef: FloatRef,
    val startYRef: FloatRef,
    val touchSlop: Int,
    val leftPanel: LinearLayout,
    val rightPanel: LinearLayout,
    val divider: View?,
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val xRef = this.startXRef
        val yRef = this.startYRef
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                xRef.element = event.rawX
                yRef.element = event.rawY
                // Returning false leaves the down event to the view itself, so its normal click
                // and scroll handling still works.
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - xRef.element
                // Only rightward motion counts, since deltaX is signed. With a slop of 16, a 20px
                // move to the right qualifies and any move to the left never does.
                if (deltaX > this.touchSlop) {
                    val deltaY = abs(event.rawY - yRef.element)
                    // Horizontal motion must beat vertical motion. A drag of 30px right and 40px
                    // down is not consumed, and every move event that qualifies shows the panel
                    // and plays the haptic feedback again.
                    if (deltaX > deltaY) {
                        PosFragment.applyCategoryPin(this.leftPanel, this.rightPanel, this.divider, true)
                        v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        return true
                    }
                }
                return false
            }

            else -> return false
        }
    }
}
