/*
 * The Mobile Ads start-up callback that RetailPosApp's start (SignInCoroutine case 17) hands to
 * MobileAds.initialize: it logs how many ad adapters started.
 */
package app.activitytasks

import app.logging.Logger2
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        Logger2.logInfo("RetailPosApp", "AdMob initialized (${status.adapterStatusMap.size} adapters).")
    }
}
