/*
 * Handles taps on login-screen controls by kind. Kind 0 resends verification, kind 1 clears
 * loading and closes the dialog, kind 2 opens registration, and any other value starts explore
 * mode.
 */
package app.auth

import android.view.View
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

class LoginClickListener : View.OnClickListener {
    val fragment: LoginFragment
    val kind: Int

    constructor(fragment: LoginFragment, kind: Int) {
        this.kind = kind
        this.fragment = fragment
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val emailField = fragment.view?.findViewById<EditText>(R.id.input_email)
                val rawEmail = emailField?.text?.toString()?.trim() ?: ""
                
                val passwordField = fragment.view?.findViewById<EditText>(R.id.input_password)
                val globalPass = passwordField?.text?.toString() ?: ""
                
                val viewModel = fragment.viewModel
                val currentState = viewModel.uiState.value
                // Credentials kept in the view model's unverified state take priority over the
                // typed fields. The typed email is trimmed and lowercased, and when no email is
                // usable the tap does nothing.
                var primaryEmail = currentState.unverifiedEmail?.takeIf { !it.isBlank() }
                
                if (primaryEmail == null) {
                    primaryEmail = rawEmail.trim().lowercase().takeIf { !it.isBlank() }
                    if (primaryEmail == null) return
                }
                
                // A blank stored password falls back to the typed one, and a blank typed password
                // becomes an empty string, so resendVerification always gets non-null text.
                val finalPass = currentState.unverifiedPassword?.takeIf { !it.isBlank() } ?: if (!globalPass.isBlank()) globalPass else ""
                
                val email: String = primaryEmail
                // The call runs in viewModelScope, so it is tied to the view model's lifetime, not
                // the fragment view's.
                viewModel.viewModelScope.launch {
                    viewModel.resendVerification(email, finalPass)
                }
            }
            1 -> {
                fragment.viewModel.clearLoading()
                fragment.loadingDialog?.dismiss()
            }
            2 -> fragment.navigateSafely(R.id.action_loginFragment_to_registerFragment)
            else -> {
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch {
                    viewModel.loadExploreMode()
                }
            }
        }
    }
}
