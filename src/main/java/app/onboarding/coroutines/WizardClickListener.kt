/*
 * Handles the onboarding wizard's button clicks by kind. One kind starts the settings setup
 * coroutine, and the last kind moves to the order-mode step with the selected business type.
 */
package app.onboarding.coroutines

import androidx.navigation.fragment.NavHostFragment
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

class WizardClickListener(private val fragment: OnboardingWizardFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val i = kind
        val f0 = fragment
        when (i) {
            0 -> {
                NavHostFragment.findNavController(f0).popBackStack()
            }
            1 -> {
                // Progress is shown and all four buttons are disabled before the coroutine starts,
                // so no second tap can start it while they stay disabled.
                f0.progressBar.visibility = View.VISIBLE
                f0.btnContinue.isEnabled = false
                f0.btnSkip.isEnabled = false
                f0.btnBack.isEnabled = false

                f0.viewLifecycleOwner.lifecycleScope.launch { SetupSettingsCoroutine(f0, null).setup() }
            }
            else -> {
                // The destination receives the selected type's key under "business_type".
                val args = bundleOf("business_type" to f0.selectedType.key)
                NavHostFragment.findNavController(f0).navigate(R.id.action_onboardingWizardFragment_to_onboardingOrderModeFragment, args, null)
            }
        }
    }
}
