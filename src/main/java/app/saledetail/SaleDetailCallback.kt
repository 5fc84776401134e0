/*
 * Handles results sent back to the sale detail fragment, and the action code given at construction
 * decides what happens. With action 0 the argument is a refund Result: if the refund needs a
 * method choice, a dialog asks how the amount was refunded and hands the pick to
 * DialogClickListener3; otherwise a toast reports success or the error. Any other action treats
 * the argument as a CustomerEntity and opens the fragment's customer dialog for this sale. Unit is
 * always returned.
 */
package app.saledetail

import app.auth.DialogClickListener3
import app.currency.CurrencyFormatter
import app.pos.ui.CurrencyMath
import app.repository.RefundChoiceRequiredException
import app.ui.common.applyDialogColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment

class SaleDetailCallback(
    private val fragment : SaleDetailFragment,
    private val saleId: String,
    private val action: Int
) : (Any?) -> Any {
    /**
     * The argument is cast without a check, so the caller must pass the type its action expects or
     * a ClassCastException is thrown.
     */
    override fun invoke(walletKey: Any?): Any  {
        when (action) {
            0 -> {

                val refundResult = walletKey as Result<*>
                // The result is dropped when the fragment has no view or is detached, since
                // requireContext and the dialog below need an attached fragment.
                if (fragment.view == null || !fragment.isAdded) return Unit
                val exception = refundResult.exceptionOrNull()
                // The exception carries the country, currency code and amount needed to build the
                // prompt.
                if (exception is RefundChoiceRequiredException) {
                    val country = exception.country
                    val currencyCode = exception.currencyCode
                    // The amount is converted to major units for the currency before it is
                    // formatted into the question text.
                    val displayRefundAmount = CurrencyMath.toMajorUnits(exception.amount, currencyCode)
                    val refundAmountText = CurrencyFormatter.formatMoney(
                        displayRefundAmount,
                        currencyCode,
                        country
                    )
                    val currencyProfile = CurrencyFormatter.createProfile(country, currencyCode)
                    // In each pair the first value is the method code and the second the label
                    // shown; the UPI label comes from the country's currency profile.
                    val methodOptions = listOf(
                        Pair("CASH", "Cash"),
                        Pair("CARD", "Card"),
                        Pair("UPI", currencyProfile.upiLabel),
                        Pair("DIGITAL_OTHER", "Bank transfer"),
                        Pair("OTHER", "Other")
                    )
                    MaterialAlertDialogBuilder(fragment.requireContext()).apply {
                        setTitle("How was $refundAmountText refunded?")
                        // Only the labels are listed, while DialogClickListener3 receives the full
                        // pair list and the exception along with this sale.
                        setItems(
                            methodOptions.map(Pair<String, String>::second).toTypedArray(),
                            DialogClickListener3(fragment, saleId, methodOptions, exception, 3)
                        )
                        setNegativeButton("Cancel", null)
                    }.show().applyDialogColors()
                } else {
                    // A null exception means success; an exception without a message falls back to
                    // a generic failure text.
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        if (exception == null) "Refund recorded." else exception.message ?: "Failed to refund sale.",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
                return Unit
            }
            else -> {
                val newCust = walletKey as CustomerEntity
                fragment.showCustomerDialog(saleId, newCust)
                return Unit
            }
        }
    }
}
