/*
 * The order-mode step's buttons, told apart by code: 0 and 1 (the top and bottom back buttons) go
 * back to the business type step, 2 (continue) opens the setup step with the chosen business type
 * and order mode.
 */
package onboarding

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingOrderModeFragment
import com.oblelin.pos.R

class OrderModeClickListener(private val fragment: OnboardingOrderModeFragment, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val navController = NavHostFragment.findNavController(fragment)
        when (code) {
            0, 1 -> navController.popBackStack()
            else -> navController.navigate(
                R.id.onboardingSetupFragment,
                bundleOf("business_type" to fragment.businessType, "order_mode" to fragment.selectedMode.key)
            )
        }
    }
}
