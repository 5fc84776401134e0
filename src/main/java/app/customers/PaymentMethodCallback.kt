/*
 * Receives the chosen payment method and records the stored amount through the view model's scope,
 * which outlives the fragment's view; amounts of zero or less are ignored.
 */
package app.customers

import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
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
            viewModel.recordPayment(amount, method)
        }
    }
}
