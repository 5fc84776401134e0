/*
 * Makes the window draw edge to edge with transparent bars, then picks a bar controller for the
 * running API level and sets its two flags. Everything happens in one call. Bar colors and scrims
 * are cleared first, edge-to-edge is enabled next, and WindowInsetsControllerCompat (which picks its
 * implementation by API level) is built from the window and the view before its flags are set.
 */
package app.ui

import android.os.Build
import android.view.View
import android.view.Window
import androidx.activity.SystemBarStyle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

open class SystemBarsController {
    open fun applySystemBarStyles(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, lightStatusBar: Boolean, lightNavigationBar: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A color value of 0 is fully transparent ARGB, so content drawn behind the status and
        // navigation bars shows through.
        window.statusBarColor = 0
        window.navigationBarColor = 0
        if (Build.VERSION.SDK_INT >= 29) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        // The bar controller implementation depends on the running API level
        val insetsController = WindowInsetsControllerCompat(window, view)
        // Each flag gets the negation of its argument. For example, lightStatusBar = true passes
        // false to isAppearanceLightStatusBars, and lightNavigationBar = false passes true to
        // isAppearanceLightNavigationBars.
        insetsController.isAppearanceLightStatusBars = !lightStatusBar
        insetsController.isAppearanceLightNavigationBars = !lightNavigationBar
    }

    /** The window's cutout handling; this base leaves it as it is. */
    open fun enforceAttributesContrast(window: Window) {
    }
}
