/*
 * OUT OF THE BUILD (README names it): action 17 of DashboardClickListener.onClick (the AI digest
 * sent over WhatsApp), moved verbatim. No file builds DashboardClickListener(.., 17), and
 * DashboardViewModel has no generateAndSendDailyDigests; the built listener throws for it.
 */
package app.dashboard

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

internal class DashboardClickListenerUnbuilt(private val fragment: DashboardFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            17 -> {
                // This checks accessAllowed rather than a feature flag. A denial shows only the
                // short license-expired string.
                if (fragment.dashboardViewModel.state.value.accessAllowed) {
                    // The coroutine runs in viewLifecycleOwner's scope, so it is cancelled when
                    // the fragment's view is destroyed. The toast appears only after
                    // generateAndSendDailyDigests returns, and it is skipped if that call throws.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.dashboardViewModel.generateAndSendDailyDigests()
                        Toast.makeText(fragment.requireContext(), "AI Digest Generated & Sent via WhatsApp", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.license_expired_short, Toast.LENGTH_SHORT).show()
                }
            }
            else -> throw IllegalStateException("action $action is in DashboardClickListener.kt")
        }
    }
}
