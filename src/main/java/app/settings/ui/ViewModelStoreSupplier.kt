/*
 * Lazily reads a navigation back-stack entry and returns its ViewModelStore for even kinds 0
 * through 12, and its default ViewModel creation extras for any other kind.
 */
package app.settings.ui

import androidx.navigation.NavBackStackEntry
import kotlin.jvm.internal.Lambda

class ViewModelStoreSupplier(val ownerLazy: Lazy<NavBackStackEntry>,
                             val kind: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0, 2, 4, 6, 8, 10, 12 -> return ownerLazy.value.viewModelStore
            else -> return ownerLazy.value.defaultViewModelCreationExtras
        }
    }
}
