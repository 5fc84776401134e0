/*
 * Shared helpers for Google Play Billing: reading the signed-in Firebase user's id and token,
 * naming response codes and building user messages from them, filtering purchases by state,
 * product and account, picking a subscription offer, scrubbing text and hashing strings.
 * billingErrorMessage routes debug text through sanitizeMessage, and the purchase filters read
 * BillingManager.PRODUCT_IDS.
 */
package app.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import java.security.MessageDigest

object BillingUtils {
    /**
     * Returns both fields null when no user is signed in.
     */
    suspend fun currentUserToken(): AuthUserToken {
        val user = FirebaseAuth.getInstance().currentUser
            ?: return AuthUserToken(null, null)
        // Passing false allows a cached token; any failure gives a null token but keeps the uid.
        val token = runCatching { user.getIdToken(false).await().token }.getOrNull()
        return AuthUserToken(user.uid, token)
    }

    /**
     * Unlisted codes still get a label, e.g. 99 becomes UNKNOWN_99.
     */
    fun responseCodeName(code: Int): String {
        return when (code) {
            0 -> "OK"
            1 -> "USER_CANCELED"
            2 -> "SERVICE_UNAVAILABLE"
            3 -> "BILLING_UNAVAILABLE"
            4 -> "ITEM_UNAVAILABLE"
            5 -> "DEVELOPER_ERROR"
            6 -> "ERROR"
            7 -> "ITEM_ALREADY_OWNED"
            8 -> "ITEM_NOT_OWNED"
            -1 -> "SERVICE_DISCONNECTED"
            -2 -> "FEATURE_NOT_SUPPORTED"
            -3 -> "SERVICE_TIMEOUT"
            12 -> "NETWORK_ERROR"
            else -> "UNKNOWN_$code"
        }
    }

    /**
     * A non-null expected account id must match exactly, so a purchase without account identifiers
     * then fails; null skips that check.
     */
    fun isPurchasedFor(purchase: Purchase, expectedObfuscatedAccountId: String?): Boolean {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return false
        if (purchase.products.none { it in BillingManager.PRODUCT_IDS }) return false

        if (expectedObfuscatedAccountId != null) {
            val actual = purchase.accountIdentifiers?.obfuscatedAccountId
            if (actual != expectedObfuscatedAccountId) return false
        }

        return true
    }

    /**
     * Mirrors isPurchasedFor for the PENDING state, so no purchase satisfies both.
     */
    fun isPendingFor(purchase: Purchase, expectedObfuscatedAccountId: String?): Boolean {
        if (purchase.purchaseState != Purchase.PurchaseState.PENDING) return false
        if (purchase.products.none { it in BillingManager.PRODUCT_IDS }) return false

        if (expectedObfuscatedAccountId != null) {
            val actual = purchase.accountIdentifiers?.obfuscatedAccountId
            if (actual != expectedObfuscatedAccountId) return false
        }

        return true
    }

    fun selectOfferDetails(
        details: ProductDetails,
        preferredPlanId: String?
    ): ProductDetails.SubscriptionOfferDetails? {
        val offers = details.subscriptionOfferDetails.orEmpty()
        if (offers.isEmpty()) return null
        // An explicit plan id wins; otherwise only the listed product ids get a default base plan.
        val targetPlan = preferredPlanId ?: when (details.productId) {
            "sub_cloud_sync_pro_yearly" -> "yearly-prepaid-3000"
            "sub_cloud_sync_pro_monthly" -> "monthly-prepaid-300"
            "cloud_1year" -> "yearly-prepaid-3000"
            else -> null
        }
        if (targetPlan != null) {
            // A target absent from the offers falls through to the fallbacks rather than returning
            // null.
            offers.firstOrNull { it.basePlanId == targetPlan }?.let { return it }
        }
        // Fall back to a prepaid plan, then an offer-less base plan, then the first offer.
        offers.firstOrNull { it.basePlanId.contains("prepaid", true) }?.let { return it }
        offers.firstOrNull { it.offerId == null }?.let { return it }
        return offers.firstOrNull()
    }

    fun billingErrorMessage(responseCode: Int, debugMessage: String?): String {
        val defaultMessage = when (responseCode) {
            3 -> "Google Play Billing is unavailable on this device. Please ensure Play Store is signed in and updated."
            4 -> "This subscription plan is temporarily unavailable in Google Play."
            2,
            -1 -> "Google Play billing service is temporarily unavailable. Please try again."
            -3 -> "Google Play billing service is temporarily unavailable. Please try again."
            12 -> "Network error while contacting Google Play. Check your internet connection and try again."
            5 -> "Unable to start Google Play checkout. Please update the app or contact support."
            7 -> "Google Play reports this subscription is already owned on your account. Syncing your plan now."
            -2 -> "Google Play subscriptions are not supported by your current Play Store version."
            else -> "Payment could not be completed via Google Play (${responseCodeName(responseCode)})."
        }
        // Debug text is appended, capped at 180 characters, only if non-blank and not a
        // case-insensitive repeat, e.g. code 12 with "timeout" gives the network message plus "
        // (timeout)".
        val cleanedDebug = sanitizeMessage(debugMessage).take(180)
        if (cleanedDebug.isBlank() || cleanedDebug.equals(defaultMessage, ignoreCase = true)) return defaultMessage
        return "$defaultMessage ($cleanedDebug)"
    }

    // Collapses whitespace and redacts the given tokens, bearer tokens and long opaque strings.
    fun sanitizeMessage(raw: String?, tokensToRedact: List<String> = emptyList()): String {
        val collapsed = raw
            ?.replace(Regex("[\\r\\n\\t]+"), " ")
            ?.replace(Regex("\\s{2,}"), " ")
            ?.trim()
            .orEmpty()
        // Blank tokens are dropped, since replacing an empty string would insert the marker between
        // every character.
        val cleaned = tokensToRedact
            .filter { it.isNotBlank() }
            .fold(collapsed) { acc, token -> acc.replace(token, "[REDACTED]") }
        // Redacting before the 240-character cut means a secret is matched whole.
        return cleaned
            .replace(Regex("Bearer\\s+[A-Za-z0-9._-]+", RegexOption.IGNORE_CASE), "Bearer [REDACTED]")
            .replace(Regex("\\b[A-Za-z0-9_-]{32,}\\b"), "[REDACTED]")
            .take(240)
            .trim()
    }

    /**
     * Each byte becomes two lowercase hex digits, so the result is always 64 characters.
     */
    fun sha256Hex(raw: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
