/*
 * Supplies one of two values from a lazily resolved owner, depending on kind. The owner is
 * resolved on first use.
 */
package purchase

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Even kinds up to 18 supply the owner's view model store; all other kinds supply its creation extras.
 */
internal class ViewModelOwnerLambda(private val owner: Lazy<ViewModelStoreOwner>, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        // For example, kinds 0, 4 and 18 return the store, while kinds 3 and 20 fall through to
        // the extras.
        if (kind in 0..18 && kind % 2 == 0) {
            return owner.value.viewModelStore
        }
        val factoryOwner = owner.value as? HasDefaultViewModelProviderFactory
        // An owner without a default factory yields CreationExtras.Empty instead of null.
        return factoryOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
