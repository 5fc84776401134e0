/*
 * Collects the login fragment's UI state only while its view is started. Mode 1 wraps a mode-0
 * collector in repeatOnLifecycle, and mode 0 passes each state to UiCoroutineTask.
 */
package app.auth

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.auth.LoginFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/** Mode 0 collects the login state; mode 1 repeats that collection while the view is started. */
class LoginFlowCollector(
    private val fragment: LoginFragment,
    private val binding: View,
    private val registerStateFormValidator: TextView,
    private val indicator: TextView,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                // collectLatest cancels the handling of an older state when a newer one arrives,
                // so only the most recent state is fully handled.
                fragment.viewModel.uiState.collectLatest { state ->
                    val task = UiCoroutineTask(0, binding, registerStateFormValidator, indicator, fragment)
                    task.scope = state
                    task.invokeSuspend(Unit)
                }
            }
            else -> {
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                // Suspends until the view lifecycle is destroyed. It restarts the mode-0
                // collection each time the view reaches STARTED and cancels it when the view drops
                // below that state.
                viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    LoginFlowCollector(
                        fragment,
                        binding,
                        registerStateFormValidator,
                        indicator,
                        0
                    )
                )
            }
        }
    }
}
