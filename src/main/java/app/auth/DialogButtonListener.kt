/*
 * Buttons of the sign-in screen's dialogs, by kind: 0 is "Send reset link" of the password reset
 * dialog, which sends the reset mail to the address typed in the dialog.
 */
package app.auth

import android.content.DialogInterface
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import app.util.inputText
import com.oblelin.datafleepos.ui.auth.LoginFragment
import kotlinx.coroutines.launch

class DialogButtonListener(val kind: Int, val fragment: LoginFragment, val emailInput: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val viewModel = fragment.viewModel
        val email = emailInput.inputText()
        viewModel.viewModelScope.launch { viewModel.sendPasswordReset(email) }
    }
}
