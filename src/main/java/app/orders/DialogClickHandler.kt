/*
 * Shows each string resource id from the view model's update events as a short toast. Collection
 * suspends until the calling coroutine is cancelled.
 */
package app.orders

import android.widget.Toast
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import kotlinx.coroutines.flow.collectLatest

class DialogClickHandler(private val fragment: OrdersFragment) {

    suspend fun setupUpdateEvents() {
        fragment.getViewModel().updateEvents.collectLatest { msgRes ->
            Toast.makeText(fragment.requireContext(), msgRes, Toast.LENGTH_SHORT).show()
        }
    }

}
