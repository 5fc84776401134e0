/*
 * Each call reads the value fresh from the hosting activity, and requireActivity throws if the
 * fragment is not attached at that moment.
 */
package app.pos.ui

import com.oblelin.datafleepos.ui.pos.PosFragment

/**
 * Resolves the owning activity's ViewModel store / factory / extras.
 */
class FragmentActivityViewModelSource(
    private val fragment: PosFragment,
    private val kind: Int
) : () -> Any? {

    // kind: 0 = viewModelStore, 1 = defaultViewModelCreationExtras, anything else = defaultViewModelProviderFactory
    override fun invoke(): Any? = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
