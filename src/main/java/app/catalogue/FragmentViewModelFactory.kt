/*
 * Dispatches on rowIndex, with receiver and receiver2 typed per branch by cast. The fragment rows
 * return a default ViewModel factory: they first try the lazily resolved owner's default factory,
 * then fall back to the fragment's own. Row 1 instead treats receiver as WorkManager's
 * WorkManagerImpl and receiver2 as a work id, cancels that work and returns Unit.
 */
package app.catalogue

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.forId
import com.oblelin.datafleepos.ui.about.AboutFragment
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.oblelin.datafleepos.ui.syncqueue.SyncQueueFragment
import java.util.UUID

class FragmentViewModelFactory(
    private val rowIndex: Int,
    private val receiver: Any,
    private val receiver2: Any
) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        // The pairing of index and argument types is the caller's duty, because a mismatch throws
        // ClassCastException at the first cast.
        when (rowIndex) {
            0 -> {
                // Reading value forces the lazy owner; when it has no default factory, the safe
                // cast yields null and the elvis picks the fragment's factory.
                val owner = (receiver2 as Lazy<ViewModelStoreOwner>).value
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as GlobalCatalogueBrowserFragment).defaultViewModelProviderFactory
            }
            1 -> {
                // Only this row needs receiver2 to be a UUID rather than a Lazy, and it returns
                // Unit rather than a factory. It cancels the work with that id, in one database
                // transaction, and reschedules the pending work (WorkManager's own cancel-by-id).
                val workManagerImpl = receiver as WorkManagerImpl
                val id = receiver2 as UUID
                forId(id, workManagerImpl)
                return Unit
            }
            2 -> {
                val owner2 = (receiver2 as Lazy<ViewModelStoreOwner>).value
                return (owner2 as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as MySupportRequestsFragment).defaultViewModelProviderFactory
            }
            3 -> {
                val owner3 = (receiver2 as Lazy<ViewModelStoreOwner>).value
                return (owner3 as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SupportFragment).defaultViewModelProviderFactory
            }
            4 -> {
                val owner4 = (receiver2 as Lazy<ViewModelStoreOwner>).value
                return (owner4 as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SyncQueueFragment).defaultViewModelProviderFactory
            }
            else -> {
                val owner5 = (receiver2 as Lazy<ViewModelStoreOwner>).value
                return (owner5 as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as AboutFragment).defaultViewModelProviderFactory
            }
        }
    }
}
