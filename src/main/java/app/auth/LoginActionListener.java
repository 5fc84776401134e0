/*
 * Click handler for login dialog buttons, with kind choosing the action. Kind 0 clears view-model
 * errors, and kind 1 launches sign-in again with the unverified credentials held in UI state. Any
 * other value opens a support chat link and then clears errors.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblelin.datafleepos.ui.auth.LoginFragment;

public final class LoginActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LoginFragment fragment;

    public LoginActionListener(LoginFragment loginFragment, int i) {
        kind = i;
        fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                fragment.getViewModel().clearErrors();
                return;

            case 1:
                AuthViewModel authViewModel = fragment.getViewModel();
                LoginUiState state = authViewModel.getUiState().getValue();
                // Email and password are both read from the state snapshot at click time, so the
                // new sign-in uses whatever credentials the state holds at that moment.
                String email = state.getUnverifiedEmail();
                String password = state.getUnverifiedPassword();
                // signIn launches in the view model's scope, so this click handler returns without
                // waiting for it.
                authViewModel.signIn(email == null ? "" : email, password == null ? "" : password);
                return;

            default:
                // Opens a WhatsApp chat with support, then clears errors.
                Uri parse = Uri.parse("https://wa.me/15550100123?text=Hi%20Examplestore,%20my%20email%20is%20verified%20but%20my%20store%20setup%20is%20incomplete.");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                LoginFragment loginFragment = fragment;
                // The activity is started before errors are cleared; if no app can handle the
                // link, startActivity throws ActivityNotFoundException and the clear below never
                // runs.
                loginFragment.startActivity(intent);
                loginFragment.getViewModel().clearErrors();
                return;
        }
    }
}
