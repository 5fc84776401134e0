/*
 * Adds the keyboard height from the insets to a view's bottom padding and, while a keyboard is
 * shown, posts a scroll that brings the focused view into view. The scroll is skipped when nothing
 * has focus or the focused view is detached.
 */
package app.auth

import android.view.View
import android.widget.ScrollView
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class KeyboardInsetsListener(
    val basePaddingBottom: Int,
    val fragment: RegisterFragment,
    val scrollView: ScrollView,
    val contentView: View
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val keyboardInset = insets
        val imeInsets = keyboardInset.getInsets(8)
        val systemInsets = keyboardInset.getInsets(519)
        // The gap is the bottom of imeInsets minus the bottom of systemInsets, for example 900 - 120 = 780.
        // A result of zero or less leaves only basePaddingBottom.
        val keyboardHeight = imeInsets.bottom - systemInsets.bottom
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
