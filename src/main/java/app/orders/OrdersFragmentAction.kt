/*
 * Runs one fragment-level action, chosen by caseId, when invoked. Only case 0 produces a useful
 * value, the orders adapter; every other case does its work and returns Unit.
 */
package app.orders

import app.menu.PaymentUtils
import app.navigation.NavigationHelper
import app.storage.SetupStatus
import app.ui.callbacks.LambdaAdapter
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.pos.R.id as NavIds

class OrdersFragmentAction(
    private val fragment: OrdersFragment,
    private val caseId: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (caseId) {
            // The four OrderActionHandler cases 0 to 3 select pay-or-advance, confirmed reject,
            // the launched suspend task and pay-or-open-details.
            0 -> return OrderListAdapter(
                OrderActionHandler(fragment, 0),
                OrderActionHandler(fragment, 1),
                LambdaAdapter(fragment, 2),
                OrderActionHandler(fragment, 2),
                OrderActionHandler(fragment, 3),
            )
            1 -> {
                // The onboarding phase is recorded before the screen navigates to the customers
                // destination.
                fragment.onboardingPreferences.advancePhase(SetupStatus.MANAGE_CUSTOMERS)
                val nav = NavigationHelper.findNavController(
                    fragment,
                )
                PaymentUtils.navigateSafely(
                    nav,
                    NavIds.action_global_customersFragment,
                )
            }
            2 -> {
                fragment.overlayView = null
            }
            else -> {
                // Unlike case 2, this path also resets onboarding progress before it hides the
                // overlay.
                fragment.onboardingPreferences.reset()
                fragment.overlayView = null
            }
        }
        return Unit
    }
}
