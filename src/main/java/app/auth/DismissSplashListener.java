/*
 * On dismissal, clears the splash fragment's policy dialog slot, but only when that slot still
 * holds the very dialog this listener was built with.
 */
package app.auth;

import android.content.DialogInterface;

import com.oblelin.datafleepos.ui.auth.SplashFragment;

import androidx.appcompat.app.AlertDialog;

public final class DismissSplashListener implements DialogInterface.OnDismissListener {
    /**
     * [SplashFragment] whose dialog slots this listener clears when the
     * dialog it's attached to owns them.
     */
    public final SplashFragment fragment;

    /** Dialog this listener was attached to. */
    public final AlertDialog pendingDialog;

    public DismissSplashListener(SplashFragment splashFragment, AlertDialog dialog) {
        this.fragment = splashFragment;
        this.pendingDialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AlertDialog thisDialog = this.pendingDialog;
        SplashFragment splashFragment = this.fragment;
        // The identity check means dismissing an older dialog cannot wipe the reference to a newer
        // one that has since taken the slot.
        if (splashFragment.getPolicyDialog() == thisDialog) {
            splashFragment.setPolicyDialog(null);

            // Only clear the "showing" flag if no overlay dialog is still up.
            if (splashFragment.getSecondaryDialog() == null) {
                splashFragment.setPolicyDialogShowing(false);
            }
        }
    }
}
