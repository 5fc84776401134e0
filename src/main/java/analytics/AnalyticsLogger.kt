/*
 * Sends analytics events to Firebase and tags crash reports and the analytics user with the
 * current shop. logEvent is the shared path: the other methods build their parameters as pairs and
 * pass them through it, and setShopId records the shop both as a crash key on the logger and as a
 * Firebase user property.
 */
package analytics

import android.os.Bundle
import app.logging.AppLogger
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val logger: AppLogger,
) {

    /** Log an analytics event with key-value pairs. */
    fun logEvent(eventName: String, vararg params: Pair<String, Any?>) {
        // Any exception while building the bundle or logging is swallowed, so analytics can never
        // break the caller.
        runCatching {
            val bundle = Bundle()
            for ((key, value) in params) {
                // Int values are widened to Long and Boolean values are stored as strings; null
                // and any other type (for example Float) are silently left out of the bundle.
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Int -> bundle.putLong(key, value.toLong())
                    is Boolean -> bundle.putString(key, value.toString())
                    is Double -> bundle.putDouble(key, value)
                }
            }
            firebaseAnalytics.logEvent(eventName, bundle)
        }
    }

    /** Log the forced update decision. */
    fun logForcedUpdateDecision(
        decision: String,
        installSource: String,
        minRequiredVersionCode: Long,
        deferred: Boolean,
    ) {
        // The app version code is a fixed literal here rather than read at runtime.
        logEvent(
            "forced_update_decision",
            Pair("app_version_code", 139L),
            Pair("min_required_version_code", minRequiredVersionCode),
            Pair("decision", decision),
            Pair("install_source", installSource),
            Pair("deferred", deferred),
        )
    }

    fun setShopId(shopId: String) {
        // A blank id sets neither the crash key nor the user property.
        if (shopId.isBlank()) return
        logger.setCrashKey("shopId", shopId)
        firebaseAnalytics.setUserProperty("shopId", shopId)
    }

    fun logSyncSaleSuperseded(shopId: String) {
        // The shop id is set before the event, which itself carries no parameters.
        setShopId(shopId)
        logEvent("sync_sale_superseded_no_delete")
    }
}
