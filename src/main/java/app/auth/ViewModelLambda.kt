/*
 * Supplies, on demand, either a ViewModelStore or the default creation extras of a lazily resolved
 * owner, choosing by the fixed kind it was built with. It acts both as a no-argument lambda and as
 * an ActionCallback.
 */
package app.auth

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import delegates.LazyValue
import extras.EmptyCreationExtras
import functions.ActionCallback

class ViewModelLambda(
    private val lazy: LazyValue,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any?>(0), ActionCallback {
    override fun invoke(): Any? {
        // Even kinds up to 28 yield the owner's ViewModelStore; every other kind yields its default creation extras.
        return when (kind) {
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28 -> {
                (lazy.value as ViewModelStoreOwner).viewModelStore
            }
            else -> {
                val value = lazy.value as ViewModelStoreOwner
                val target = if (value is HasDefaultViewModelProviderFactory) value else null
                // An owner without a default factory yields empty extras instead of null.
                target?.defaultViewModelCreationExtras ?: EmptyCreationExtras.INSTANCE
            }
        }
    }
}
