/*
 * Handles an action on a pending order, with the behaviour chosen by caseId. A COMPLETED sale is
 * reopened in the POS cart, with its id and a flag to open the cart at once. Otherwise case 0 asks
 * the view model to advance the order, case 1 asks for confirmation before rejecting, case 2
 * launches a suspend task on the view lifecycle scope, and the fallback case opens the sale detail
 * screen. Failures while finding the nav controller or navigating are caught, printed and shown in
 * a short toast instead of crashing.
 */
package app.orders

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.menu.PaymentUtils
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.pos.R
import com.oblelin.pos.R.id as NavIds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class OrderActionHandler(
    private val fragment: OrdersFragment,
    private val caseId: Int,
) : (PendingOrder) -> Unit {
    override fun invoke(order: PendingOrder) {
        when (caseId) {
            0 -> {
                val s = order.sale
                // Only a COMPLETED sale goes to the cart. Any other status goes to advanceOrder,
                // which moves IN_PROGRESS to ACCEPTED and every other status to COMPLETED.
                if (s.status == "COMPLETED") {
                    val args =
                        Bundle().apply {
                            // The same two cart keys are built again in the fallback case, so both
                            // copies must be changed together.
                            putString("payingSaleId", s.id)
                            putBoolean("openCartImmediately", true)
                        }
                    try {
                        val nav =
                            NavigationHelper.findNavController(fragment)
                        PaymentUtils.navigateSafely(nav, NavIds.posFragment, args)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            fragment.context,
                            "Could not open cart: ${e.message}",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                } else {
                    fragment.getViewModel().advanceOrder(order)
                }
            }
            1 -> {
                val message =
                    fragment.getString(
                        R.string.orders_reject_confirm_msg,
                        order.sale.receiptNumber,
                    )
                // Rejection happens only through the positive button. Cancel closes the dialog
                // without calling the view model, and rejectOrder still ignores completed sales
                // and sales that are already processing.
                MaterialAlertDialogBuilder(
                    fragment.requireContext(),
                )
                    .setTitle(R.string.orders_reject_confirm)
                    .setMessage(
                        message,
                    )
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        R.string.orders_reject,
                    ) { _, _ -> fragment.getViewModel().rejectOrder(order) }
                    .show()
            }
            2 -> {
                // Because the task is tied to the view lifecycle scope, it is cancelled when the
                // fragment's view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = PosSuspendTask(1, null, fragment, order),
                )
            }
            else -> {
                val s = order.sale
                val status = s.status
                if (status == "COMPLETED") {
                    val cartArgs =
                        Bundle().apply {
                            putString("payingSaleId", s.id)
                            putBoolean("openCartImmediately", true)
                        }
                    try {
                        val nav =
                            NavigationHelper.findNavController(fragment)
                        PaymentUtils.navigateSafely(nav, NavIds.posFragment, cartArgs)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            fragment.context,
                            "Could not open cart: ${e.message}",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                } else {
                    val detailArgs =
                        Bundle().apply {
                            // The detail screen is keyed by sale_id, which differs from the
                            // payingSaleId key used for the cart.
                            putString("sale_id", s.id)
                        }
                    try {
                        val nav =
                            NavigationHelper.findNavController(fragment)
                        PaymentUtils.navigateSafely(
                            nav, NavIds.saleDetailFragment, detailArgs,
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            fragment.context,
                            "Could not open sale details: ${e.message}",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }
    }
}
