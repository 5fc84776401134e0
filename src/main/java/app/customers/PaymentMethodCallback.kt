/*
 * Receives the chosen payment method and records the stored amount through the view model's scope,
 * which outlives the fragment's view; amounts of zero or less are ignored, and a payment that
 * could not be recorded is reported with a toast.
 */
package app.customers

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class PaymentMethodCallback(
    private val fragment: CustomerDetailFragment,
    private val amount: Double,
) : (String) -> Unit {

    override fun invoke(method: String) {
        val viewModel = fragment.viewModel
        if (amount <= 0.0) {
            return
        }
        viewModel.viewModelScope.launch {
            try {
                viewModel.recordPayment(amount, method)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                fragment.context?.let { Toast.makeText(it, R.string.payment_record_failed, Toast.LENGTH_SHORT).show() }
            }
        }
    }
}
