/*
 * When the dialog appears, puts focus on its text field. It then posts a WalkthroughTask, built
 * with the fragment and the field, to run on that field 150 milliseconds later, so the task runs
 * after onShow has returned and not during it.
 */
package app.pos.ui;

import android.content.DialogInterface;

import app.dispatch2.WalkthroughTask;

import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.google.android.material.textfield.TextInputEditText;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final TextInputEditText field;
    public final PosFragment fragment;

    public FocusOnShowListener(TextInputEditText textInputEditText, PosFragment posFragment) {
        this.field = textInputEditText;
        this.fragment = posFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        TextInputEditText textInputEditText = this.field;
        textInputEditText.requestFocus();
        textInputEditText.postDelayed(new WalkthroughTask(22, this.fragment, textInputEditText), 150L);
    }
}
