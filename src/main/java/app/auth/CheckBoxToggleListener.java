/*
 * Inverts checkBox's checked state on each click, so two taps restore the starting state. The
 * stored mode is switched on, but every branch does the same thing, so no mode value changes
 * behaviour.
 */
package app.auth;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Toggles a MaterialCheckBox when its row is tapped.
 */
public final class CheckBoxToggleListener implements View.OnClickListener {

    public final int mode;
    public final MaterialCheckBox checkBox;

    public CheckBoxToggleListener(MaterialCheckBox checkBox, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        // Every mode flips the current state
        switch (mode) {
            case 0:
                // setChecked with the inverse of isChecked notifies the checkbox's checked-change
                // listeners just as a direct tap would.
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case 1:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case 2:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            default:
                checkBox.setChecked(!checkBox.isChecked());
                break;
        }
    }
}
