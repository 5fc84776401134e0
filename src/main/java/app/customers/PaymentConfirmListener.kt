/*
 * Checks the amount typed in the record payment dialog against the balance captured when the
 * dialog opened, then hands the amount to the payment method picker, whose PaymentMethodCallback
 * records it.
 */
package app.customers

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.currency.CurrencyFormatter
import app.util.CompareUtil
import com.oblelin.datafleepos.ui.customers.CustomerDetailFragment
import com.oblelin.pos.R

class PaymentConfirmListener(
    private val amountInput: EditText,
    private val fragment: CustomerDetailFragment,
    private val balance: Double,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Empty or unparseable text becomes 0.0, which the next check rejects.
        val amount = CurrencyFormatter.parseAmount(amountInput.text?.toString()) ?: 0.0
        if (amount <= 0.0) {
            Toast.makeText(fragment.requireContext(), R.string.payment_amount_required, Toast.LENGTH_SHORT).show()
            return
        }
        // A 0.009 tolerance absorbs rounding: with a balance of 100.00, an entry of 100.005 passes
        // but 100.01 is rejected.
        if (amount > balance + 0.009) {
            Toast.makeText(fragment.requireContext(), R.string.payment_amount_exceeds_balance, Toast.LENGTH_SHORT).show()
            return
        }
        CompareUtil.showPaymentMethodPicker(fragment.requireContext(), CurrencyFormatter.formatMoney(amount), PaymentMethodCallback(fragment, amount))
    }
}
