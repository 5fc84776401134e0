/*
 * Makes the window draw edge to edge with transparent bars, then picks a bar controller for the
 * running API level and sets its two flags. Everything happens in one call. Bar colors and scrims
 * are cleared first, edge-to-edge is enabled next, and the controller is built from the window and
 * a BottomSheetFactory for the view before its flags are set.
 */
package app.ui

import android.os.Build
import android.view.View
import android.view.Window
import app.datastore.DataStoreKt
import app.bottomsheet.BottomSheetFactory
import app.systembars.Api26SystemBars
import app.systembars.Api30SystemBars
import app.systembars.Api35SystemBars
import app.systembars.LegacySystemBars
import app.window.WindowHelper

open class SystemBarsController : SignInCoroutine() {
    override fun applySystemBarStyles(statusBarStyle: CategoryFragment, navigationBarStyle: CategoryFragment, window: Window, view: View, lightStatusBar: Boolean, lightNavigationBar: Boolean) {
        DataStoreKt.configureSystemBars(window, false)
        // A color value of 0 is fully transparent ARGB, so content drawn behind the status and
        // navigation bars shows through.
        window.statusBarColor = 0
        window.navigationBarColor = 0
        WindowHelper.clearScrims(window)
        WindowHelper.enableEdgeToEdge(window)
        val bsf = BottomSheetFactory(view)
        // The bar controller implementation depends on the running API level
        val insetsController = if (Build.VERSION.SDK_INT >= 35) {
            Api35SystemBars(window, bsf)
        } else if (Build.VERSION.SDK_INT >= 30) {
            Api30SystemBars(window, bsf)
        } else if (Build.VERSION.SDK_INT >= 26) {
            Api26SystemBars(window, bsf)
        } else {
            LegacySystemBars(window, bsf)
        }
        // Each flag gets the negation of its argument. For example, lightStatusBar = true passes
        // false to setLegacyMode, and lightNavigationBar = false passes true to
        // setHighlightEnabled.
        insetsController.setLegacyMode(!lightStatusBar)
        insetsController.setHighlightEnabled(!lightNavigationBar)
    }
}
