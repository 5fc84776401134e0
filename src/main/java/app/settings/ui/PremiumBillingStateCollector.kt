/*
 * Reacts to billing states only while the fragment is attached. On cancellation it hides the
 * loading view and shows a toast. On an error it hides the loading view, writes the error into the
 * status card through applyBillingStatus and also shows it in an alert dialog. Any other billing
 * state is ignored.
 */
package app.settings.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.billing.BillingEvent
import app.billing.PurchaseCancelled
import app.billing.PurchaseFailed
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.FlowCollector

class PremiumBillingStateCollector(val fragment: PremiumUpgradeFragment,
                                   val loadingView: View?,
                                   val card: MaterialCardView,
                                   val titleView: TextView,
                                   val messageView: TextView) : FlowCollector<BillingEvent> {
    override suspend fun emit(value: BillingEvent) {
        // Emissions that arrive after detachment are dropped, because requireContext and getString
        // need an attached fragment.
        if (!fragment.isAdded) return
        when (value) {
            is PurchaseCancelled -> {
                // loadingView may be null, in which case only the toast appears.
                loadingView?.visibility = View.GONE
                Toast.makeText(fragment.requireContext(), R.string.payment_cancelled,
                    Toast.LENGTH_SHORT).show()
            }

            is PurchaseFailed -> {
                loadingView?.visibility = View.GONE
                val errorTitle = fragment.getString(R.string.play_billing_error_title)
                val errorMessage = value.message
                // The card is updated before the dialog opens, so the error is still shown in the
                // card after the dialog is dismissed.
                PremiumUpgradeFragment.applyBillingStatus(card, titleView, messageView, true,
                    errorTitle, errorMessage)
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle(errorTitle)
                builder.setMessage(errorMessage)
                builder.setPositiveButton(
                    android.R.string.ok, null)
                builder.show()
            }
        }
    }
}
