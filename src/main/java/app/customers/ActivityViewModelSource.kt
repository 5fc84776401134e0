/*
 * A function object that returns the host activity's viewModelStore for mode 0, its
 * defaultViewModelCreationExtras for mode 1, or its defaultViewModelProviderFactory for any other
 * mode. requireActivity throws if the fragment is not attached, and callers must cast the Any
 * result.
 */
package app.customers

import com.oblelin.datafleepos.ui.customers.CustomersFragment

class ActivityViewModelSource(private val fragment: CustomersFragment, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        return when (mode) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
