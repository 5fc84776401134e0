/*
 * Sizes the order-mode cards on the step's 6-span grid: three cards a row on a large screen
 * (smallest width 600dp or more), two a row otherwise.
 */
package onboarding

import androidx.recyclerview.widget.GridLayoutManager

class OrderModeSpanLookup(private val isLargeScreen: Boolean) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (isLargeScreen) 2 else 3
}
