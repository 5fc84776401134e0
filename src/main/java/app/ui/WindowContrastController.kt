/*
 * Lets the window draw into the display cutout area on every edge (API 30 and later).
 */
package app.ui

import android.view.Window
import android.view.WindowManager

class WindowContrastController : SystemBarsController() {
    override fun enforceAttributesContrast(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
