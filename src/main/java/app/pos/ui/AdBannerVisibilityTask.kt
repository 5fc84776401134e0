/*
 * Shows or hides a screen's banner ad area for a given license entitlement, and starts the ad
 * request the first time a banner is shown. Ads appear only when the license is unpaid and the
 * shop is not ad-free. Although it is invoked as a suspend function, every step reads or changes
 * views, so it must run on the main thread.
 */
package app.pos.ui

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import app.model.LicenseEntitlement
import app.model.ShopInfo
import com.oblelin.pos.R
import com.google.android.gms.ads.AdView

class AdBannerVisibilityTask(
    private val settings: ShopInfo,
    private val rootView: View,
    private val kind: Int
) : suspend (LicenseEntitlement) -> Unit {

    override suspend fun invoke(entitlement: LicenseEntitlement) {
        val shouldShow = !entitlement.isPaid && !settings.isAdFree()
        val container = rootView.findViewById<FrameLayout>(R.id.ad_container)
        val banner = rootView.findViewById<AdView>(R.id.ad_banner_view)

        if (shouldShow) {
            // kind 0 inflates the ad stub when the container is not in the layout yet
            val ensuredContainer = if (kind == 0 && container == null) {
                val stub = rootView.findViewById<ViewStub>(R.id.ad_stub)
                stub?.inflate() as? FrameLayout
            } else {
                container
            }
            val ensuredBanner = if (kind == 0 && container == null) {
                ensuredContainer?.findViewById<AdView>(R.id.ad_banner_view)
            } else {
                banner
            }
            ensuredContainer?.visibility = View.VISIBLE
            ensuredBanner?.visibility = View.VISIBLE
            // The "loaded" tag marks the view, so the request is made once per banner instance
            // rather than on every entitlement change.
            if (ensuredBanner?.tag != "loaded") {
                ensuredBanner?.loadAd(AdRequest.Builder().build())
                ensuredBanner?.tag = "loaded"
            }
        } else {
            // These are the plain lookups, so if the stub was never inflated both are null and
            // nothing changes.
            container?.visibility = View.GONE
            banner?.visibility = View.GONE
        }
    }
}

/** The shop carries no ad-free flag of its own; an explore-mode (demo) shop shows no banner. */
private fun ShopInfo.isAdFree(): Boolean = isExploreMode()
