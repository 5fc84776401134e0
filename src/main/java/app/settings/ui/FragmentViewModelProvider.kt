/*
 * Resolves, on demand, one of three view-model provider inputs from the settings fragment's
 * hosting activity rather than from the fragment itself.
 */
package app.settings.ui

import com.oblelin.datafleepos.ui.settings.SettingsFragment

/**
 * Supplies the hosting activity's view-model store, default creation extras or
 * default factory, chosen by [fragmentViewModelProvider].
 */
internal class FragmentViewModelProvider(
    private val fragment: SettingsFragment,
    private val fragmentViewModelProvider: Int,
) : () -> Any {
    /**
     * requireActivity throws when the fragment is not attached; any mode other than 0 or 1 yields
     * the factory.
     */
    override fun invoke(): Any {
        return when (fragmentViewModelProvider) {
            0 -> { fragment.requireActivity().viewModelStore }
            1 -> { fragment.requireActivity().defaultViewModelCreationExtras }
            else -> { fragment.requireActivity().defaultViewModelProviderFactory }
        }
    }
}
