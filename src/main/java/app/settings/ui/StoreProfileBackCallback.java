/*
 * Saves the store profile whenever the user leaves the screen with Back. It holds the same form
 * inputs as StoreProfileSaveClickListener and passes them to StoreProfileFragment.saveStoreProfile in
 * the same order. After saving, it disables itself and re-dispatches the back press, so the
 * dispatcher skips it the second time and the normal back behaviour runs.
 */
package app.settings.ui;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.BackCallback;
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment;

import java.util.List;

public final class StoreProfileBackCallback extends BackCallback {
    public final EditText address;
    public final SwitchCompat autoPrinting;
    public final EditText currency;
    public final EditText email;
    public final EditText footer;
    public final EditText header;
    public final EditText name;
    public final EditText phone;
    public final EditText receipt;
    public final Spinner regionSpinner;
    public final SwitchCompat taxToggle;
    /**
     * Fills the fifth text slot of saveStoreProfile, the same slot StoreProfileSaveClickListener fills
     * from taxIdInput.
     */
    public final EditText taxType;
    public final Spinner typeSpinner;
    public final EditText website;
    public final Spinner countrySpinner;
    public final StoreProfileFragment fragment;
    public final List items;
    public final List regionLabels;

    public StoreProfileBackCallback(EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, EditText editText10, Spinner spinner, Spinner spinner2, Spinner spinner3, SwitchCompat switchCompat, SwitchCompat switchCompat2, StoreProfileFragment storeProfileFragment, List list, List list2) {
        super(true);
        this.name = editText;
        this.address = editText2;
        this.phone = editText3;
        this.email = editText4;
        this.taxType = editText5;
        this.website = editText6;
        this.footer = editText7;
        this.header = editText8;
        this.currency = editText9;
        this.receipt = editText10;
        this.typeSpinner = spinner;
        this.countrySpinner = spinner2;
        this.regionSpinner = spinner3;
        this.autoPrinting = switchCompat;
        this.taxToggle = switchCompat2;
        this.fragment = storeProfileFragment;
        this.items = list;
        this.regionLabels = list2;
    }

    @Override // app.ui.BackCallback
    public final void handleBackPress() {
        StoreProfileFragment.saveStoreProfile(this.name, this.address, this.phone, this.email, this.taxType, this.website, this.footer, this.header, this.currency, this.receipt, this.typeSpinner, this.countrySpinner, this.regionSpinner, this.autoPrinting, this.taxToggle, this.fragment, this.items, this.regionLabels);
        // Disabling must come before the re-dispatch; while still enabled, onBackPressed would
        // route back into this method and save again in a loop. The callback stays disabled
        // afterwards, so this instance saves only once.
        setEnabled(false);
        this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }
}
