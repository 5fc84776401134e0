/*
 * Pads the view by fixed base amounts plus its current system insets, and runs again whenever
 * insets are reapplied, so the padding follows the bottom navigation's visibility.
 */
package app.activitytasks

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class WindowInsetsPaddingListener(
    private val bottomNavigationView: BottomNavigationView,
    private val bottomPadding: Int,
    private val leftPadding: Int,
    private val topPadding: Int,
    private val rightPadding: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // The mask picks which inset types are summed. For example, a base left of 16 with a left
        // inset of 24 gives a left padding of 40.
        val insets = windowInsets.getInsets(647)
        // The bottom inset is only added while the bottom navigation is not visible
        view.setPadding(
            leftPadding + insets.left,
            topPadding + insets.top,
            rightPadding + insets.right,
            if (bottomNavigationView.visibility != 0) bottomPadding + insets.bottom else bottomPadding
        )
        // The insets are returned unchanged instead of consumed.
        return windowInsets
    }
}
