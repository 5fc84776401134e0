/*
 * OUT OF THE BUILD (README names it): the kinds of app.customers.DialogClickListener that no built
 * file constructs (0: customer payment check, 1: add customer from an order, 4: product from a
 * barcode, 6: sale reason, built only by the unbuilt SaleDetailClickListener). Kept as they stood.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.customers

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText
import app.support.SupportRequestDetailFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dialogs.DialogHelper
import app.model.CustomerBalance
import app.model.StaffMember
import saledetail.SaleDetailCallback
import saledetail.SaleDetailState
import screens.TableManagerFragment
import tasks.SuspendTask
import util.NumberParser
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.CoroutineScope

internal class DialogClickListenerUnbuilt(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) {
    /**
     * Stores the fragment as target, the view as arg and the barcode as extra, with kind 4.
     */
    constructor(fragment: PosFragment, view: View, scope: CoroutineScope, barcode: String) : this(fragment, view, barcode, 4)
    fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val editText = target as EditText
                val fragment = arg as CustomersFragment
                val customer = extra as CustomerBalance

                val text = editText.text
                // Text that NumberParser cannot turn into a number becomes 0.0, so it lands in the
                // amount-required toast.
                val amount = NumberParser.parseDouble(text?.toString()) ?: 0.0

                if (amount <= 0.0) {
                    Toast.makeText(fragment.requireContext(), R.string.payment_amount_required, Toast.LENGTH_SHORT).show()
                } else if (amount > customer.balance + 0.009) {
                    Toast.makeText(fragment.requireContext(), R.string.payment_amount_exceeds_balance, Toast.LENGTH_SHORT).show()
                } else {
                    val context = fragment.requireContext()
                    // Nothing is saved in this branch. The fragment, customer and amount go to
                    // PaymentConfirmedAction, which is handed to DialogHelper.confirm with an
                    // empty string.
                    DialogHelper.confirm(context, "", PaymentConfirmedAction(fragment, customer, amount))
                }
            }
            1 -> {
                val fragment = target as OrdersFragment
                var customerName: String? = arg as String
                val customerPhone = extra as String
                val bundle = Bundle()
                // The literal name Customer is treated as no name, so the add form gets an empty
                // customer_name.
                if (customerName == "Customer") {
                    customerName = null
                }
                bundle.putString("customer_name", customerName ?: "")
                bundle.putString("customer_phone", customerPhone)

                // Navigation failures are printed and not rethrown.
                try {
                    NavHostFragment.findNavController(fragment).navigate(R.id.customerAddFragment, bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            4 -> {
                val fragment = target as PosFragment
                val barcode = extra as String

                // Navigation runs only while the fragment is added, and anything it throws is
                // passed to sb.b_2.i instead of propagating.
                if (fragment.isAdded) {
                    try {
                        NavHostFragment.findNavController(fragment).navigate(
                            R.id.action_posFragment_to_productEditFragment,
                            bundleOf(Pair("prefill_barcode", barcode))
                        )
                    } catch (e: Throwable) {
                        createFailure(e)
                    }
                }
            }
            6 -> {
                val editText = target as EditText
                val fragment = arg as SaleDetailFragment
                val saleId = extra as String

                val newReason = editText.text?.toString()?.trim()

                val viewModel = fragment.viewModel
                // A blank or missing reason is sent as null rather than as an empty string.
                val finalReason = if (newReason != null && !newReason.isBlank()) newReason else null
                val callback = SaleDetailCallback(fragment, 1)

                // The sale number comes from the current state and is null when no sale with items
                // is loaded. It is passed along with the id, the reason and a SaleDetailCallback
                // of mode 1.
                val saleNumber = (viewModel.state.h() as SaleDetailState).saleWithItems?.sale?.saleNumber

                viewModel.viewModelScope.launch(
                    block = androidx.lifecycle.o0_2(viewModel, saleId, saleNumber, finalReason, callback, null, 7)
                )
            }
            else -> throw IllegalStateException("kind $kind stands in DialogClickListener")
        }
    }
}
