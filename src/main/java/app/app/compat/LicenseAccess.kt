/*
 * What a shop licence allows now and what to tell the user: trial days, the grace period after a
 * lapsed subscription, the free offline plan, blocked and sample-data accounts. These rules sat
 * among the unrelated helpers of CompatUtils in the recovered build, typed by names that stand in
 * app.model as LicenseEntitlement (AccessState), ShopLicense (AccountAccess) and LicenseStatus
 * (AccessStatus). The signed-out state has no status of its own in LicenseStatus: it is built
 * with DEMO and never allows access.
 */
package app.compat

import app.model.LicenseSource
import app.model.LicenseEntitlement as AccessState
import app.model.LicenseStatus as AccessStatus
import app.model.ShopLicense as AccountAccess

import kotlin.math.ceil

object LicenseAccess {
    /** The recovered rules number the statuses from the signed-out state (0) on. */
    private fun legacyOrdinal(status: AccessStatus): Int = when (status) {
        AccessStatus.TRIAL_ACTIVE -> 1
        AccessStatus.TRIAL_EXPIRED -> 2
        AccessStatus.PREMIUM_ACTIVE -> 3
        AccessStatus.PREMIUM_EXPIRED -> 4
        AccessStatus.CUSTOM_ACTIVE -> 5
        AccessStatus.BLOCKED -> 6
        AccessStatus.DEMO -> 7
    }

    private val AccountAccess.accessStartedAt: Long get() = trialStartedAt
    private val AccountAccess.accessEndsAt: Long? get() = expiryDate

    // Turns an account record into what the app may do now and what to tell the user, measured
    // against the current clock. The status is dispatched by its legacyOrdinal number. The 4 bit
    // of defaults forces offline grace off
    // regardless of offlineGrace.
    @JvmStatic
    fun evaluateAccess(account: AccountAccess, offlineGrace: Boolean, defaults: Int): AccessState {
        val now = System.currentTimeMillis()
        val allowOfflineGrace = if ((defaults and 4) != 0) false else offlineGrace
        val status = account.status
        val accessEndsAt: Long? = account.accessEndsAt
        var accessStartedAt: Long = account.accessStartedAt
        // A start time more than a day ahead of the clock is not trusted
        if (accessStartedAt > 0L && now < accessStartedAt - 86400000L) {
            return expiredTrialAccess(account)
        }
        // A missing start becomes now only for an active trial without an end date, which
        // makes its derived end now plus 14 days; otherwise the start stays 0.
        if (accessStartedAt <= 0L) {
            accessStartedAt = if (status == AccessStatus.TRIAL_ACTIVE && accessEndsAt == null) now else 0L
        }
        var graceDaysLeft: Int? = null
        // The end is the stored end, else the start plus 14 days, else 0. Days left round up,
        // so 1.5 days remaining shows 2 and a past end shows 0.
        val endsAt: Long = accessEndsAt ?: (accessStartedAt.takeIf { it > 0L }?.plus(1209600000L) ?: 0L)
        val remaining = endsAt - now
        val daysLeft = ceil((if (remaining < 0L) 0L else remaining) / 8.64E07).toInt()
        // True when there is no end date or the end date has not yet passed.
        val notExpired = !(accessEndsAt != null && accessEndsAt < now)
        return when (legacyOrdinal(status)) {
            // Ordinal 0 asks the user to sign in and grants nothing, whatever the dates say.
            0 -> AccessState(account, false, null, "Sign in to verify your account access.", false)
            // Ordinal 1: while now is at or before the end, the trial is active and the
            // message pluralizes, giving "1 day left" or "3 days left". After the end it
            // becomes an expired trial.
            1 ->
                if (now <= endsAt) {
                    AccessState(
                        account, true, daysLeft,
                        "Trial active: " + daysLeft + " day" + (if (daysLeft == 1) "" else "s") + " left.",
                        false, false
                    )
                } else {
                    expiredTrialAccess(account)
                }
            2 -> expiredTrialAccess(account)
            3 -> {
                // Seven-day grace period after the end date
                val inGracePeriod =
                    if (!notExpired && accessEndsAt != null) {
                        now <= accessEndsAt + 604800000L && accessEndsAt + 1L <= now
                    } else {
                        false
                    }
                if (inGracePeriod && accessEndsAt != null) {
                    val left = accessEndsAt + 604800000L - now
                    graceDaysLeft = ceil((if (left >= 0L) left else 0L) / 8.64E07).toInt()
                }
                // True unless the end date has passed and the grace window is also over; a
                // passed end date implies that accessEndsAt is set. Example: an end two days
                // ago gives a grace period with five days left and paid features still on. An
                // end eight days ago gives the expired message with paid features off.
                val hasPaidFeatures =
                    !(!notExpired && !inGracePeriod && (!allowOfflineGrace || accessEndsAt != null))
                val message =
                    if (inGracePeriod) {
                        // A null count, or any count other than 1, takes the plural.
                        val plural = if (graceDaysLeft == null || graceDaysLeft != 1) "s" else ""
                        "Subscription renewal pending. Grace period: " + graceDaysLeft + " day" + plural + " remaining."
                    } else if (hasPaidFeatures) {
                        planSummary(account)
                    } else {
                        "Subscription expired. Free offline plan active. Renew to unlock Cloud Sync, Reports, and AI Insights."
                    }
                AccessState(account, true, null, message, !hasPaidFeatures, hasPaidFeatures, inGracePeriod, graceDaysLeft)
            }
            // Ordinals 2 and 4 both grant free offline use only; 2 reuses the expired-trial
            // state and 4 reports an expired subscription.
            4 -> AccessState(
                account, true, null,
                "Subscription expired. Free offline plan active. Renew to unlock Cloud Sync, Reports, and AI Insights.",
                true, false
            )
            // Ordinal 5 grants full access with the plan summary as the message, and ordinal 6
            // blocks access.
            5 -> AccessState(account, true, null, planSummary(account), false, true)
            6 -> AccessState(
                account, false, null,
                "Account access is blocked. Contact help@support.example to restore service.", true, false
            )
            // Ordinal 7 reports a fixed 30 days and the sample-data message without reading
            // any dates.
            7 -> AccessState(account, true, 30, "Explore Mode (Sample Data).", false, false)
            else -> throw IllegalStateException("Unknown licence status")
        }
    }

    // Builds the state shown before any verified account is known. The account has an empty
    // uid, NOT_LOGGED_IN, the local premium plan and the default features; both flags are
    // false and the day count is null. Only the message changes with activating.
    @JvmStatic
    fun signedOutAccess(activating: Boolean): AccessState {
        return AccessState(
            AccountAccess(
                shopId = "",
                status = AccessStatus.DEMO,
                trialStartedAt = 0L,
                expiryDate = null,
                plan = LicenseSource.PREMIUM_LOCAL,
                features = defaultFeatures(),
                planName = "",
                lastCheckedAt = 0L,
                updatedAt = 0L
            ),
            false,
            null,
            if (activating) "Account access is still being activated. Refresh with internet to load the trial status."
            else "Offline access is unavailable until this device refreshes account access online at least once.",
            false
        )
    }

    // Used for an expired trial and for a start time more than a day ahead of the clock. The
    // stored account is copied with status TRIAL_EXPIRED, zero days left and the free offline
    // message.
    @JvmStatic
    fun expiredTrialAccess(account: AccountAccess): AccessState {
        return AccessState(
            account.copy(status = AccessStatus.TRIAL_EXPIRED),
            true,
            0,
            "Free offline plan active. Upgrade to unlock Reports, AI Insights, and Cloud Sync.",
            false,
            false
        )
    }

    // Names the plan by ordinal: 0 is Premium Local, 1 is Custom Pro, 2 is Enterprise and
    // anything else is Demo. It then adds the cloud sync sentence; only a feature value of
    // exactly true counts, so a missing cloudSync key reads as off. Example: ordinal 1 with
    // cloudSync true gives "Custom Pro active. Cloud sync enabled."
    @JvmStatic
    fun planSummary(account: AccountAccess): String {
        val ordinal = if (account.plan == LicenseSource.PREMIUM_LOCAL) 0 else 3
        val planName =
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) "Demo" else "Enterprise"
                } else {
                    "Custom Pro"
                }
            } else {
                "Premium Local"
            }
        return planName + " active." +
            if (account.features["cloudSync"] == true) " Cloud sync enabled."
            else " Local data only; cloud sync is off."
    }

    // Only cloudSync starts enabled, and planSummary reads that key. A new map is built on
    // each call.
    @JvmStatic
    fun defaultFeatures(): Map<String, Boolean> {
        return mapOf(
            "cloudSync" to true,
            "customFeatures" to false,
            "adminTools" to false,
            "integrations" to false,
            "slaSupport" to false
        )
    }
}
