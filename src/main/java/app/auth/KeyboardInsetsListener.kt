/*
 * Adds the keyboard height from the insets to a view's bottom padding and, while a keyboard is
 * shown, posts a scroll that brings the focused view into view. The scroll is skipped when nothing
 * has focus or the focused view is detached.
 */
package app.auth

import android.view.View
import android.widget.ScrollView
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import r0.t_2
import r0.w1_2

class KeyboardInsetsListener(
    val basePaddingBottom: Int,
    val fragment: RegisterFragment,
    val scrollView: ScrollView,
    val contentView: View
) : t_2 {
    override fun o(view: View, insets: w1_2): w1_2 {
        val keyboardInset = insets.a
        val imeInsets = keyboardInset.f(8)
        val systemInsets = keyboardInset.f(519)
        // The gap is the d of imeInsets minus the d of systemInsets, for example 900 - 120 = 780.
        // A result of zero or less leaves only basePaddingBottom.
        val keyboardHeight = imeInsets.d - systemInsets.d
        val adjusted = if (keyboardHeight > 0) keyboardHeight else 0
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePaddingBottom + adjusted)
        if (adjusted > 0) {
            val focused = fragment.activity?.currentFocus
            if (focused?.isAttachedToWindow == true) {
                scrollView.post(DispatchRunnable(scrollView, focused, contentView, 1))
            }
        }
        return insets
    }
}
