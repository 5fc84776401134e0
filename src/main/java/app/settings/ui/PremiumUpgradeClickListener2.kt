/*
 * Dialog button listener that activates the given plan in the fragment's view-lifecycle scope.
 * Kind 0 then navigates to registration, and any other kind navigates to login.
 */
package app.settings.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.model.ShopInfo
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

class PremiumUpgradeClickListener2(val fragment: PremiumUpgradeFragment,
                                   val plan: ShopInfo,
                                   val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // The launch is tied to the view lifecycle, but activatePlan runs its store
            // verification under NonCancellable, so that step still finishes if the view is
            // destroyed.
            0 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.activatePlan(plan, R.id.registerFragment, 26)
            }

            else -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.activatePlan(plan, R.id.loginFragment, 27)
            }
        }
    }
}
