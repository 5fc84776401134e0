/*
 * Reacts to animator lifecycle callbacks for one target object, where the kind given at
 * construction fixes both the target's type and what each callback does to it. Every branch casts
 * target to the type it expects, so a mismatched pair fails with a ClassCastException on its first
 * callback. Start and cancel handle only a few kinds and pass the rest to the adapter's empty
 * defaults, while end handles all kinds, so most kinds act only after an animation finishes.
 */
package app.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import callback.AnimationCallback
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import drawable.AnimatedDrawable
import indicator.LoopingIndicator
import app.spotlight.SpotlightTourView
import transition.AnimatedTransition
import widget.ToggleControl

// One listener shared by several animations; kind selects how target is handled.
class DispatchingAnimatorListener : AnimatorListenerAdapter {
    @JvmField val target: Any
    /**
     * Values 0 to 8 pick their own end branch; 9 and any other value reach the
     * ActionBarOverlayLayout case.
     */
    @JvmField val kind: Int

    constructor(target: Any, kind: Int) : super() {
        this.kind = kind
        this.target = target
    }

    override fun onAnimationEnd(animator: Animator) {
        // Kind 9 has no case of its own here and falls to else, which clears H and resets u, the
        // same work onAnimationCancel does for kind 9.
        when (this.kind) {
            0 -> {
                val d = this.target as PasswordResetDialogListener
                // Resets the content view's vertical offset first, then reports 0 through
                // onOffsetChanged so the view and whatever that callback updates agree.
                d.contentView.translationY = 0.0f
                d.onOffsetChanged(0.0f)
            }
            1 -> {
                (this.target as AnimatedTransition).end()
                // Detaching after end stops a reused animator from ending the transition again on
                // a later run.
                animator.removeListener(this)
            }
            2 -> {
                val drawable = this.target as AnimatedDrawable
                // The callbacks are copied before dispatch, so a callback that adds or removes
                // callbacks cannot disturb this loop.
                ArrayList(drawable.animationCallbacks).iterator().forEach { listener ->
                    (listener as AnimationCallback).onAnimationEnd(drawable)
                }
            }
            3 -> {
                val control = this.target as ToggleControl
                // Restores what onAnimationStart disabled, so the pair stays locked only while the
                // animation runs.
                control.setEnabled(true)
                control.linkedControl.setEnabled(true)
            }
            4 -> {
                val heading = this.target as SideSheetBehavior<*>
                // Calls x with 5, then requests layout on the view from p only when p and what it
                // yields are both non-null.
                heading.x(5)
                val reference = heading.p
                if (reference != null && reference.get() != null) {
                    (heading.p.get() as View).requestLayout()
                }
            }
            5 -> {
                val indicator = this.target as LoopingIndicator
                indicator.resetCycle()
                // Starting the indicator's animator again from its own end callback keeps it
                // cycling after each reset.
                indicator.animator.start()
            }
            6 -> (this.target as SpotlightTourView).highlightCurrentStep(0)
            7 -> {
                val scrollDataListener = this.target as HideBottomViewOnScrollBehavior<*>
                scrollDataListener.h = null
            }
            8 -> {
                val heading = this.target as BottomSheetBehavior<*>
                // Same sequence as kind 4, using L and U.
                heading.L(5)
                val reference = heading.U
                if (reference != null && reference.get() != null) {
                    (heading.U.get() as View).requestLayout()
                }
            }
            else -> {
                (this.target as ActionBarOverlayLayout).H = null
                (this.target as ActionBarOverlayLayout).u = false
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        when (this.kind) {
            2 -> {
                val drawable = this.target as AnimatedDrawable
                ArrayList(drawable.animationCallbacks).iterator().forEach { listener ->
                    (listener as AnimationCallback).onAnimationStart(drawable)
                }
            }
            3 -> {
                val control = this.target as ToggleControl
                // Both controls are disabled for the whole run; end and cancel each enable them
                // again.
                control.setEnabled(false)
                control.linkedControl.setEnabled(false)
            }
            else -> super.onAnimationStart(animator)
        }
    }

    override fun onAnimationCancel(animator: Animator) {
        when (this.kind) {
            3 -> {
                val control = this.target as ToggleControl
                // Android calls onAnimationEnd after onAnimationCancel, so a cancelled kind 3 is
                // enabled twice and ends enabled either way.
                control.setEnabled(true)
                control.linkedControl.setEnabled(true)
            }
            9 -> {
                (this.target as ActionBarOverlayLayout).H = null
                (this.target as ActionBarOverlayLayout).u = false
            }
            else -> super.onAnimationCancel(animator)
        }
    }
}
