/*
 * Handles contrast enforcement by handing the window's current layout attributes to c_2.C.
 */
package app.ui

import android.view.Window
import com.google.android.gms.internal.ads.c_2

class WindowContrastController : SystemBarsController() {
    override fun enforceAttributesContrast(window: Window) {
        c_2.C(window.attributes)
    }
}
