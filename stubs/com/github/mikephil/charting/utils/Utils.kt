/*
 * Stand-in for MPAndroidChart's Utils (com.github.PhilJay:MPAndroidChart, not served by the
 * registries here): only the dp-to-pixel conversion the app's chart code calls.
 */
package com.github.mikephil.charting.utils

import android.content.res.Resources

object Utils {
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
