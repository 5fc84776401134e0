/*
 * Lets a packing-charge sheet's lazy view-model delegate fetch each piece it needs from the
 * hosting activity, selected by kind, so the sheet gets the activity-scoped view model instance.
 */
package app.pos.ui

/**
 * Supplies the hosting activity's view model store ([kind] 0), default creation
 * extras ([kind] 1) or default view model factory (any other [kind]).
 */
class ViewModelOwnerProvider(val fragment: PackingChargeSheet, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
