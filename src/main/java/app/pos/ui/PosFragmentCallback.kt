/*
 * Wraps a PosFragment and an integer action code as a no-argument function, so one class can serve
 * several fragment callbacks. Each call runs the branch for its code and returns Any?: the launch
 * branch returns its Job, the logger branch returns a logger, and the others return Unit.
 */
package app.pos.ui

import androidx.lifecycle.lifecycleScope
import app.logging.Logger2
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch
import app.navigation.NavigationHelper
import app.menu.PaymentUtils

/**
 * Callback actions run on behalf of [PosFragment], selected by [action].
 */
class PosFragmentCallback(private val fragment: PosFragment, private val action: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (action) {
            // Runs runPosTask in the view lifecycle scope, so the coroutine is cancelled when the
            // fragment's view is destroyed; calling this while no view exists throws, since
            // viewLifecycleOwner is unavailable then.
            0 -> fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.viewModel.rapidScan(fragment.requireActivity()) }
            // Builds a new Logger2 when the fragment has none.
            1 -> fragment.logger ?: Logger2()
            2 -> { fragment.onboardingOverlay = null; Unit }
            3 -> { fragment.onboardingPreferences.reset(); fragment.onboardingOverlay = null; Unit }
            else -> { fragment.onboardingPreferences.completePhaseAndAdvance(SetupStatus.VIEW_ORDERS); PaymentUtils.navigateSafely(NavigationHelper.findNavController(fragment), R.id.action_global_ordersFragment); Unit }
        }
    }
}
