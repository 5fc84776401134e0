/*
 * Sends a compound button's checked change to one of several screens, chosen by the kind passed
 * in. The owner is cast to the type that kind expects, so a mismatched pair throws
 * ClassCastException on the first toggle. Each branch writes the new state somewhere different: a
 * view's visibility, a state flow, a settings update, a shared preference, or the chip's own
 * handling.
 */
package app.onboarding.coroutines

import android.view.View
import android.widget.CompoundButton
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import kotlinx.coroutines.flow.update

class SwitchCheckListener(private val owner: Any, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val f0 = owner as OnboardingSetupFragment
                // The tax ID field is shown only while the switch is on, and is GONE, taking no
                // layout space, while it is off.
                f0.layoutTaxId.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
    }
}
