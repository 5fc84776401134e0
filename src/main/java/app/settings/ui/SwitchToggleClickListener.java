/*
 * Lets a click on another view, such as the row around it, flip a MaterialSwitch. Variant 0 calls
 * toggle directly and requires a non-null switch. Every other variant checks for null first and
 * does nothing when the switch is absent. The break in variant 1 ends the method just as the
 * returns do.
 */
package app.settings.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SwitchToggleClickListener implements View.OnClickListener {
    public final int variant;
    public final MaterialSwitch materialSwitch;

    public SwitchToggleClickListener(MaterialSwitch materialSwitch, int i) {
        this.variant = i;
        this.materialSwitch = materialSwitch;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.materialSwitch.toggle();
                return;
            case 1:
                SwitchCompat switchCompat = this.materialSwitch;
                if (switchCompat != null) {
                    switchCompat.toggle();
                    break;
                }
                break;
            default:
                SwitchCompat switchCompat2 = this.materialSwitch;
                if (switchCompat2 != null) {
                    switchCompat2.toggle();
                    return;
                }
                return;
        }
    }
}
