/*
 * Feeds the view model's purchase results into the list screen, but only while the fragment's view
 * is visible. An outer instance registers an inner kind-0 instance with the view lifecycle. Each
 * time the view is started, that inner instance collects the results and passes every list to a
 * UiUpdateCoroutine built with the view and recycler view.
 */
package purchase

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.license.UiUpdateCoroutine
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Kind 0 collects the purchase results into the list; any other kind repeats that
 * collection while the fragment's view is at least started.
 */
internal class PurchaseListCollector(
    private val fragment: PurchaseListFragment,
    private val view: View,
    private val recyclerView: RecyclerView,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 0) {
            // repeatOnLifecycle launches the kind-0 block each time the view reaches STARTED and
            // cancels it when the view drops below STARTED. Collection therefore stops in the
            // background and restarts on return.
            fragment.viewLifecycleOwner.repeatOnLifecycle(
                Lifecycle.State.STARTED,
                PurchaseListCollector(fragment, view, recyclerView, 0)
            )
            // repeatOnLifecycle suspends until the view lifecycle is destroyed, so this return
            // runs only then.
            return
        }
        val results = fragment.viewModel.results
        val uiUpdateCoroutine: suspend (List<PurchaseEntity>) -> Unit =
            { purchases -> UiUpdateCoroutine(5, purchases, view, recyclerView, fragment).invokeSuspend() }
        // collectLatest cancels any UI update still running when a newer list arrives.
        results.collectLatest(uiUpdateCoroutine)
    }
}
