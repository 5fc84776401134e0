/*
 * Flips a SwitchCompat when another view, such as its row, is clicked. Every variant has the same
 * effect: most call toggle, and variant 3 sets the checked state to its negation, which also flips
 * it. There is no null check, so the switch must be non-null.
 */
package app.settings.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchToggleListener implements View.OnClickListener {
    public final int variant;
    public final SwitchCompat toggleSwitch;

    public SwitchToggleListener(SwitchCompat switchCompat, int i) {
        this.variant = i;
        this.toggleSwitch = switchCompat;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.toggleSwitch.toggle();
                return;
            case 1:
                this.toggleSwitch.toggle();
                return;
            case 2:
                this.toggleSwitch.toggle();
                return;
            case 3:
                SwitchCompat switchCompat = this.toggleSwitch;
                switchCompat.setChecked(!switchCompat.isChecked());
                return;
            default:
                this.toggleSwitch.toggle();
                return;
        }
    }
}
