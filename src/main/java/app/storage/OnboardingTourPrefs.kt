/*
 * The walkthrough's saved state, per shop, in the "onboarding_tour_prefs" file: whether the tour is
 * running, whether it was replayed on request, its phase and whether the spotlight tour was seen.
 * Keys are scoped to a shop with keyFor; the current shop is the one stored under
 * "current_shop_id" (blank when none was stored).
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

class OnboardingTourPrefs(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("onboarding_tour_prefs", Context.MODE_PRIVATE)

    fun getCurrentShopId(): String = prefs.getString("current_shop_id", "") ?: ""

    fun keyFor(name: String, shopId: String): String = "${name}_$shopId"

    fun isWalkthroughActive(): Boolean = prefs.getBoolean(keyFor("walkthrough_active", getCurrentShopId()), false)

    fun setWalkthroughActive(shopId: String, active: Boolean) {
        prefs.edit().putBoolean(keyFor("walkthrough_active", shopId), active).apply()
    }

    fun setExplicitReplay(shopId: String, replay: Boolean) {
        prefs.edit().putBoolean(keyFor("walkthrough_explicit_replay", shopId), replay).apply()
    }

    fun setSpotlightTourCompleted(shopId: String, completed: Boolean) {
        prefs.edit().putBoolean(keyFor("spotlight_tour_completed", shopId), completed).apply()
    }

    /** The stored phase of the current shop; a tour never started is at its first phase. */
    fun getCurrentPhase(): SetupStatus {
        val stored = prefs.getString(keyFor("walkthrough_phase", getCurrentShopId()), null)
        return SetupStatus.entries.firstOrNull { it.name == stored } ?: SetupStatus.DASHBOARD_ADD_PRODUCT
    }

    fun setPhaseForShop(phase: SetupStatus, shopId: String) {
        prefs.edit().putString(keyFor("walkthrough_phase", shopId), phase.name).apply()
    }

    /** Moves the current shop's tour to [phase]. */
    fun advancePhase(phase: SetupStatus) = setPhaseForShop(phase, getCurrentShopId())

    /** When the tour is at [phase], moves it to the phase after it; otherwise nothing changes. */
    fun completePhaseAndAdvance(phase: SetupStatus) {
        if (getCurrentPhase() == phase && phase != SetupStatus.COMPLETED) {
            advancePhase(SetupStatus.entries[phase.ordinal + 1])
        }
    }

    fun endWalkthrough() = setWalkthroughActive(getCurrentShopId(), false)

    /** Lets the spotlight tour show again on its next run. */
    fun resetTour() = setSpotlightTourCompleted(getCurrentShopId(), false)

    /** Stops the running walkthrough when its overlay is dismissed. */
    fun reset() {
        val shopId = getCurrentShopId()
        setWalkthroughActive(shopId, false)
        setExplicitReplay(shopId, false)
    }
}
