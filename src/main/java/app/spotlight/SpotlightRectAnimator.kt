/*
 * On each animation frame, moves the tour view's highlight rectangle between two fixed rectangles
 * and redraws the view.
 */
package app.spotlight

import android.animation.ValueAnimator
import android.graphics.RectF

class SpotlightRectAnimator(
    private val tourView: SpotlightTourView,
    private val startRect: RectF,
    private val endRect: RectF
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Each edge moves linearly by the eased fraction: a start left of 0, an end left of 200
        // and a fraction of 0.5 give a left of 100.
        val fraction = animator.animatedFraction
        tourView.highlightRect.apply {
            left = startRect.left + (endRect.left - startRect.left) * fraction
            top = startRect.top + (endRect.top - startRect.top) * fraction
            right = startRect.right + (endRect.right - startRect.right) * fraction
            bottom = startRect.bottom + (endRect.bottom - startRect.bottom) * fraction
        }
        tourView.invalidate()
    }
}
