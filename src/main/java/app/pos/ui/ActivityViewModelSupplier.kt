/*
 * Returns one part of the host activity's view-model setup, chosen by switchingField: 0 gives the
 * store, 1 gives the creation extras, and any other value gives the provider factory.
 */
package app.pos.ui

@Suppress("UNCHECKED_CAST")
class ActivityViewModelSupplier<T : Any>(
    val fragment: DeliveryChargeBottomSheet,
    val switchingField: Int,
) : () -> T {
    override fun invoke(): T = when (switchingField) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    } as T
}
