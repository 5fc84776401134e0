/*
 * Draws RegisterViewModel's state on the sign-up screen while the view is started: the loading
 * overlay over the form (and the register button off while it shows), step 2 once step 1's checks
 * passed, a dialog for an error, for an account conflict (with "Sign in" when the account can sign
 * in instead) and for the finished registration, whose OK hands the new email and password back to
 * the sign-in screen (DialogClickListener3 kind 0).
 */
package app.register

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.auth.DialogClickListener3
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.pos.R
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * A suspend function object over the sign-up screen's views: all the view references arrive
 * through the constructor, and the work is done by invoke.
 */
class RegisterStateRenderer(
    val fragment: RegisterFragment,
    val loadingOverlay: View,
    val overlayProgress: View,
    val loadingTitle: TextView,
    val loadingSubtitle: TextView,
    val registerButton: Button,
    val step1Container: LinearLayout,
    val step2Container: LinearLayout,
    val phoneCodes: ArrayList<String>,
    val phoneCodeSpinner: Spinner,
    val selectedCountry: Ref.ObjectRef<String>,
    val cityInput: EditText,
    val phoneInput: EditText,
    val root: View,
    val stateSpinner: Spinner,
    val detectProgress: ProgressBar,
    val detectIcon: ImageView,
    val detectLabel: TextView,
    val detectButton: LinearLayout,
    val emailInput: EditText,
    val passwordInput: EditText,
    @Suppress("UNUSED_PARAMETER") continuation: Any? = null,
) : suspend (CoroutineScope) -> Unit {

    /**
     * collect does not return while the state flow is live, so this call lasts until the scope is
     * cancelled. Each emitted state redraws every view it touches. One-shot flags and dialogs are
     * cleared in the view model's state, so the next emission does not repeat them.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = fragment.viewModel
        viewModel.state.collect { state ->
            loadingOverlay.visibility = if (state.loading) View.VISIBLE else View.GONE
            overlayProgress.visibility = if (state.loading) View.VISIBLE else View.GONE
            if (state.loading) {
                loadingTitle.text = "Creating your store..."
                loadingSubtitle.text = "Please keep the app open."
            }
            registerButton.isEnabled = !state.loading
            if (state.emailCheckPassed) {
                RegisterFragment.showStep(
                    fragment, step1Container, step2Container, phoneCodes, phoneCodeSpinner, selectedCountry,
                    cityInput, phoneInput, root, stateSpinner, detectProgress, detectIcon, detectLabel, detectButton, 2
                )
                // Writing _state from inside collect emits a new state that comes back through
                // this lambda. With the flag reset, that pass skips showStep instead of switching
                // to step 2 again.
                viewModel._state.value = viewModel._state.value.copy(emailCheckPassed = false)
            }
            val conflict = state.conflictDialog
            val error = state.errorMessage
            val success = state.successMessage
            // Each emission shows at most one dialog, chosen in this order: conflict, then error,
            // then success. A state that carries both a conflict and an error shows only the
            // conflict dialog on that pass.
            when {
                conflict != null -> {
                    // The conflict is cleared before the dialog is built, so the re-emission this
                    // write causes finds it null and opens no second dialog.
                    viewModel._state.value = viewModel._state.value.copy(conflictDialog = null)
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(conflict.title)
                        .setMessage(conflict.message)
                        .setNegativeButton(android.R.string.cancel, null)
                    // Without canSignInInstead, the dialog offers only Cancel.
                    if (conflict.canSignInInstead) builder.setPositiveButton("Sign in") { _, _ -> openSignIn() }
                    builder.show()
                }
                error != null -> {
                    viewModel.clearMessages()
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Registration failed")
                        .setMessage(error)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
                success != null -> {
                    viewModel.clearMessages()
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Store created")
                        .setMessage(success)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, DialogClickListener3(state, emailInput, passwordInput, scope, fragment))
                        .show()
                }
            }
        }
    }

    private fun openSignIn() {
        // Navigating from a fragment that is detached or has saved its state can throw, so the tap
        // does nothing then. runCatching also swallows a navigate failure, for example when
        // loginFragment cannot be reached from the current destination.
        if (!fragment.isAdded || fragment.isStateSaved) return
        runCatching { fragment.findNavController().navigate(R.id.loginFragment) }
    }
}
