/*
 * Supplies, by kind, the VariantSelectorSheet activity's view model store (0), default creation
 * extras (1) or default view model factory (any other).
 */
package app.pos.ui

import kotlin.jvm.internal.Lambda

class ActivityViewModelSource(
    val fragment: VariantSelectorSheet,
    val kind: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
