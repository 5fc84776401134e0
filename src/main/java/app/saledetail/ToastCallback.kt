/*
 * Reports the result of a sale action as a short toast, with mode choosing how: 0 for delete, 1
 * and 2 for plain messages, and anything else for customer updates.
 */
package app.saledetail

import android.widget.Toast
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment

class ToastCallback(private val fragment: SaleDetailFragment, private val mode: Int) : Function2<Boolean, String, Unit> {
    override fun invoke(success: Boolean, message: String) {
        when (mode) {
            0 -> { // Delete callback
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                // Only a successful delete goes on to q9.c_2.A(fragment).f().
                if (success) {
                    androidx.navigation.fragment.NavHostFragment.findNavController(fragment).navigateUp()
                }
            }
            1 -> {
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            2 -> {
                // Uses context instead of requireContext, so a detached fragment skips the toast
                // rather than throwing.
                fragment.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
            }
            else -> { // Update customer
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
