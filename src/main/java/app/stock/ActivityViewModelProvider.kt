/*
 * Lazily supplies the hosting activity's view model store, creation extras or provider factory,
 * chosen by selector, so a view model can be scoped to the activity.
 */
package app.stock

import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlin.jvm.internal.Lambda

// selector 0: view model store, 1: creation extras, otherwise: provider factory
class ActivityViewModelProvider(
    private val fragment: ProductListFragment,
    private val selector: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            // requireActivity throws IllegalStateException while the fragment is detached.
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
