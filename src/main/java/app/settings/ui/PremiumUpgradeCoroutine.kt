/*
 * Activates a plan by running the store check under NonCancellable, so the check completes even if
 * the launching scope is cancelled. It then navigates to the given destination, popping the back
 * stack up to the dashboard with options built from popUpMapping.
 */
package app.settings.ui

import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import app.model.ShopInfo
import app.repository.MappingFunction
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun PremiumUpgradeFragment.verifyPlanWithStore(plan: ShopInfo) {
    // Passes only the plan's shopId to the demo store manager.
    purchaseHistoryRepository.withIoContext(plan.shopId)
}

suspend fun PremiumUpgradeFragment.activatePlan(plan: ShopInfo, destinationId: Int, popUpMapping: Int) {
    withContext(NonCancellable) {
        verifyPlanWithStore(plan)
    }

    // The fragment may have been detached while verification ran, and findNavController would fail
    // in that case, so navigation is skipped.
    if (!isAdded) return
    findNavController().navigate(
        destinationId,
        null,
        navOptions {
            popUpTo(R.id.dashboardFragment) { MappingFunction(popUpMapping)(this) }
        }
    )
}
