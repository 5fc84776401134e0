/*
 * Shows an AutoCompleteTextView's drop-down on every click. This reopens the list even when the
 * field already has focus, where DropDownFocusListener would not fire again. All six branches of
 * the id switch behave the same, so the id never changes the result.
 */
package app.stock;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownClickListener implements View.OnClickListener {
    public final int id;
    public final AutoCompleteTextView dropDown;

    public DropDownClickListener(AutoCompleteTextView autoCompleteTextView, int i) {
        this.id = i;
        this.dropDown = autoCompleteTextView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AutoCompleteTextView autoCompleteTextView = this.dropDown;
        switch (this.id) {
            case 0:
                autoCompleteTextView.showDropDown();
                return;
            case 1:
                autoCompleteTextView.showDropDown();
                return;
            case 2:
                autoCompleteTextView.showDropDown();
                return;
            case 3:
                autoCompleteTextView.showDropDown();
                return;
            case 4:
                autoCompleteTextView.showDropDown();
                return;
            default:
                autoCompleteTextView.showDropDown();
                return;
        }
    }
}
