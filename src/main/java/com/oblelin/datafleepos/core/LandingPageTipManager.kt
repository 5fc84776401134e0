/*
 * The tip a landing screen shows once when its view model flags it (the product list's
 * shouldTriggerLandingTip): a short note that scanners and printers are set up from Settings.
 */
package com.oblelin.datafleepos.core

import android.app.Activity
import android.widget.Toast
import com.oblelin.pos.R

object LandingPageTipManager {
    @JvmStatic
    fun triggerDeviceTip(activity: Activity) {
        Toast.makeText(activity, R.string.landing_device_tip, Toast.LENGTH_LONG).show()
    }
}
