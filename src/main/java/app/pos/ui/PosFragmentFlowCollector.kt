/*
 * Keeps the POS screen following the auth state. A nonzero kind starts a loop that re-enters this
 * class with kind 0 whenever the view lifecycle reaches STARTED, and kind 0 collects
 * authStateFlow.
 */
package app.pos.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlin.coroutines.Continuation

class PosFragmentFlowCollector(
    private val fragment: PosFragment,
    private val view: View,
    completion: Continuation<Unit>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 0) {
            // Restart the collection each time the view lifecycle reaches STARTED
            fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, PosFragmentFlowCollector(fragment, view, null, 0))
            return
        }
        // collectLatest cancels the running handler whenever a newer auth state arrives.
        fragment.authRepository.authStateFlow.collectLatest { PosLoadContinuation(fragment, view).loadLicense(fragment.authRepository.licensePreferences.first()) }
    }
}
