/*
 * Forwards touches to NestedScrollView only while scrollable is true; otherwise both hooks return
 * false, so nothing scrolls.
 */
package com.oblelin.datafleepos.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

// Custom Locked Scroll View
class LockableNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs, 0) {
    /**
     * Defaults to false, so the view ignores drags until code sets it.
     */
    var scrollable: Boolean = false
    override fun onInterceptTouchEvent(ev: MotionEvent) = if (scrollable) super.onInterceptTouchEvent(ev) else false
    override fun onTouchEvent(ev: MotionEvent) = if (scrollable) super.onTouchEvent(ev) else false
}
