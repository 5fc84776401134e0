/*
 * Opens an AutoCompleteTextView's suggestion list as soon as the view gains focus, so choices
 * appear without typing. The id only picks among branches that all behave the same. Losing focus
 * never closes or changes the list.
 */
package app.stock;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownFocusListener implements View.OnFocusChangeListener {
    public final int id;
    public final AutoCompleteTextView dropDown;

    public DropDownFocusListener(AutoCompleteTextView autoCompleteTextView, int i) {
        this.id = i;
        this.dropDown = autoCompleteTextView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        AutoCompleteTextView autoCompleteTextView = this.dropDown;
        switch (this.id) {
            case 0:
                if (z) {
                    autoCompleteTextView.showDropDown();
                }
                return;
            case 1:
                if (z) {
                    autoCompleteTextView.showDropDown();
                }
                return;
            default:
                if (z) {
                    autoCompleteTextView.showDropDown();
                }
                return;
        }
    }
}
