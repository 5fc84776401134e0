/*
 * Collects the view model's state into UiEventCollector(fragment, 8) in mode 0. Any other mode
 * wraps that collection in repeatOnLifecycle.
 */
package app.catalogue

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.checkout.UiEventCollector
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment

class GlobalCatalogueCoroutine(
    val fragment: GlobalCatalogueBrowserFragment,
    val mode: Int
) {
    suspend fun run() {
        when (mode) {
            0 -> {
                val vm = fragment.getViewModel()
                vm.state.collect(UiEventCollector(fragment, 8))
            }
            else -> {
                // Collection starts on each STARTED state and is cancelled on stop. run suspends
                // until the view lifecycle is destroyed.
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    GlobalCatalogueCoroutine(fragment, 0).run()
                }
            }
        }
    }
}
