/*
 * In mode 0, start collects the view model's events into UiEventCollector. Any other mode wraps a
 * fresh mode-0 instance in repeatOnLifecycle, so event collection runs only while the fragment's
 * view is at least STARTED.
 */
package app.customers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.checkout.UiEventCollector
import com.oblelin.datafleepos.ui.customers.CustomerAddFragment

class CustomerAddCollector(private val fragment: CustomerAddFragment, private val mode: Int) {

    private suspend fun collectEvents() {
        fragment.viewModel.events.collect(UiEventCollector(fragment, 1))
    }

    private suspend fun collectWhileStarted() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // This block is cancelled when the view drops below STARTED and restarted when it
            // returns, so collection begins anew each time.
            CustomerAddCollector(fragment, 0).start()
        }
    }

    suspend fun start() {
        if (mode == 0) {
            collectEvents()
        } else {
            collectWhileStarted()
        }
    }
}
