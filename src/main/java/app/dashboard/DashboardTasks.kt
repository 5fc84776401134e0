/*
 * Runs one of four single-argument suspend jobs, chosen by kind: showing or hiding the dashboard
 * banner ad, switching a category on or off, printing to the counter printer, and passing the
 * session token to the network clients. The first two constructors fix the kind and the object the
 * job works on. The third takes the kind from the caller and leaves target null. Each job reads
 * and writes state held on the fragment, sheet, view model or activity it receives, so its effects
 * outlast the call.
 */
package app.dashboard

import android.view.View
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.delay

/**
 * Background jobs for the dashboard, category sheet, printer and main activity; [kind] selects the job.
 */
class DashboardTasks private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val target: Any?,
    private val subject: Any?
) : suspend (Any?) -> Unit {

    /**
     * With this constructor, invoke expects a Boolean argument saying whether ads should show.
     */
    constructor(view: View, fragment: DashboardFragment) : this(0, false, fragment, view)

    /**
     * Only kind 2 and the default branch read nothing but subject, so they suit a null target.
     */
    constructor(subject: Any?, flag: Boolean, kind: Int) : this(kind, flag, null, subject)

    override suspend fun invoke(argument: Any?) {
        when (kind) {
            0 -> { // banner ad visibility
                val view = subject as View
                val fragment = target as DashboardFragment
                // False pauses and hides the banner and the native container at once and returns
                // without waiting; the next true resumes it and loads a new ad.
                if (!(argument as Boolean)) {
                    fragment.bannerAdView?.pause()
                    fragment.adListenerAttached = false
                    fragment.bannerAdView?.visibility = View.GONE
                    view.findViewById<View>(R.id.adNativeContainer)?.visibility = View.GONE
                    return
                }
                // Waits one second before looking up the banner view; if the coroutine is
                // cancelled during the wait, the job ends here.
                delay(1000L)
                val adView = view.findViewById<AdView>(R.id.ad_banner_view)
                if (adView != null) {
                    val nativeContainer = view.findViewById<View>(R.id.adNativeContainer)
                    fragment.bannerAdView = adView
                    adView.resume()
                    // adListenerAttached makes the listener and the load happen only on the first
                    // run for a fragment or after the banner was hidden. Later runs only apply
                    // adLoaded to both views, so both stay hidden until it is set.
                    if (fragment.adListenerAttached) {
                        nativeContainer?.visibility = if (fragment.adLoaded) View.VISIBLE else View.GONE
                        adView.visibility = if (fragment.adLoaded) View.VISIBLE else View.GONE
                    } else {
                        fragment.adListenerAttached = true
                        adView.setAdListener(DashboardAdListener(fragment, view, nativeContainer, adView))
                        adView.loadAd(AdRequest.Builder().build())
                    }
                }
            }
            else -> throw IllegalStateException("DashboardTasks kind $kind is out of the build (see DashboardTasksUnbuilt.kt)")
        }
    }
}
