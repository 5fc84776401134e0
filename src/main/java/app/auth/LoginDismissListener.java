/*
 * Dismiss listener for the login fragment's dialogs. Kind 0 handles the error dialog and any other
 * value handles the loading dialog, and each branch drops the fragment's reference to its dialog
 * last.
 */
package app.auth;

import android.content.DialogInterface;

import com.oblelin.datafleepos.ui.auth.LoginFragment;


public final class LoginDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public final LoginFragment fragment;

    public LoginDismissListener(LoginFragment loginFragment, int kind) {
        this.kind = kind;
        this.fragment = loginFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                LoginFragment errorFragment = this.fragment;
                // Errors are cleared on any dismissal, whether by button, back press or outside
                // touch, before the reference is dropped.
                errorFragment.getViewModel().clearErrors();
                errorFragment.setErrorDialog(null);
                return;
            default:
                LoginFragment loadingFragment = this.fragment;
                // Loading is cleared only when the current state does not ask for the
                // setup-incomplete dialog; otherwise the loading flag stays as it is.
                if (!loadingFragment.getViewModel().getUiState().getValue().getShowSetupIncompleteDialog()) {
                    loadingFragment.getViewModel().clearLoading();
                }
                loadingFragment.setLoadingDialog(null);
                return;
        }
    }
}
