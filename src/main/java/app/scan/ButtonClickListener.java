/*
 * One click listener shared by three screens, where index picks both the action and the type that
 * target is cast to.
 */
package app.scan;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.about.ReleaseNotesSheet;
import app.support.SupportRequestDetailFragment;

public final class ButtonClickListener implements View.OnClickListener {
    public final int index;
    public final Fragment target;

    public ButtonClickListener(Fragment target, int kind) {
        this.index = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 fails the scanner fragment with "Scan cancelled.", 1 closes a support request
        // detail, and any other value dismisses a release notes sheet. A target of the wrong type
        // throws ClassCastException on click.
        switch(this.index) {
            case 0:
                BarcodeScannerFragment scannerFragment = (BarcodeScannerFragment)this.target;
                scannerFragment.failWith("Scan cancelled.");
                break;
            case 1:
                SupportRequestDetailFragment detailFragment = (SupportRequestDetailFragment)this.target;
                detailFragment.dismiss();
                break;
            default:
                ReleaseNotesSheet notesSheet = (ReleaseNotesSheet)this.target;
                notesSheet.dismiss();
        }
    }
}
