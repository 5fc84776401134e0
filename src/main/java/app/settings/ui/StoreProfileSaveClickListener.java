/*
 * Saves the store profile form when a button is pressed, then leaves the screen. The listener
 * holds every form input: ten text fields, three spinners, two switches, and the item and region
 * label lists. It passes all of them in a fixed order to the static
 * StoreProfileFragment.saveStoreProfile, then the nav controller navigates back. Variant 0 also shows a
 * short confirmation toast, and every other variant saves and leaves without it.
 */
package app.settings.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.navigation.NavigationHelper;
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment;
import com.oblelin.pos.R;

import java.util.List;

public final class StoreProfileSaveClickListener implements View.OnClickListener {
    public final int variant;
    public final SwitchCompat autoPrintSwitch;
    public final SwitchCompat taxToggle;
    public final EditText currencyInput;
    public final EditText receiptInput;
    public final Spinner typeSpinner;
    public final Spinner countrySpinner;
    public final Spinner regionSpinner;
    public final StoreProfileFragment fragment;
    /**
     * Both lists are passed to saveStoreProfile together with the spinners; the listener itself never
     * reads them.
     */
    public final List items;
    public final List regionLabels;
    public final EditText nameInput;
    public final EditText addressInput;
    public final EditText phoneInput;
    public final EditText emailInput;
    public final EditText taxIdInput;
    public final EditText websiteInput;
    public final EditText footerInput;
    public final EditText headerInput;

    /**
     * The constructor's order differs from saveStoreProfile's: here the type spinner sits between the
     * two lists, while saveStoreProfile takes all three spinners after the text fields. When adding a
     * field, keep both mappings in step.
     */
    public StoreProfileSaveClickListener(StoreProfileFragment storeProfileFragment, List list, Spinner spinner, List list2, Spinner spinner2, Spinner spinner3, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, EditText editText10, SwitchCompat switchCompat, SwitchCompat switchCompat2, int i) {
        this.variant = i;
        this.fragment = storeProfileFragment;
        this.items = list;
        this.typeSpinner = spinner;
        this.regionLabels = list2;
        this.countrySpinner = spinner2;
        this.regionSpinner = spinner3;
        this.nameInput = editText;
        this.addressInput = editText2;
        this.phoneInput = editText3;
        this.emailInput = editText4;
        this.taxIdInput = editText5;
        this.websiteInput = editText6;
        this.footerInput = editText7;
        this.headerInput = editText8;
        this.currencyInput = editText9;
        this.receiptInput = editText10;
        this.autoPrintSwitch = switchCompat;
        this.taxToggle = switchCompat2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StoreProfileFragment fragment = this.fragment;
        // Read once before the switch because both branches pass it in the same slot, right after
        // the region spinner.
        SwitchCompat switchCompat = this.autoPrintSwitch;
        switch (this.variant) {
            case 0:
                EditText nameInput = this.nameInput;
                EditText addressInput = this.addressInput;
                EditText phoneInput = this.phoneInput;
                EditText emailInput = this.emailInput;
                EditText taxIdInput = this.taxIdInput;
                EditText websiteInput = this.websiteInput;
                EditText footerInput = this.footerInput;
                EditText headerInput = this.headerInput;
                EditText currencyInput = this.currencyInput;
                EditText receiptInput = this.receiptInput;
                Spinner typeSpinner = this.typeSpinner;
                Spinner countrySpinner = this.countrySpinner;
                Spinner regionSpinner = this.regionSpinner;
                SwitchCompat taxSwitch = this.taxToggle;
                // Argument order must match saveStoreProfile exactly. Many parameters share the
                // EditText type, so swapping two of them would still compile but store one field's
                // text under another.
                StoreProfileFragment.saveStoreProfile(nameInput, addressInput, phoneInput, emailInput, taxIdInput, websiteInput, footerInput, headerInput, currencyInput, receiptInput, typeSpinner, countrySpinner, regionSpinner, switchCompat, taxSwitch, fragment, this.items, this.regionLabels);
                // The toast uses the application context, so it is not tied to the fragment that
                // the next line leaves; 0 is Toast.LENGTH_SHORT.
                Toast.makeText(fragment.requireContext().getApplicationContext(), R.string.settings_saved_successfully, 0).show();
                // Navigation happens only after saveStoreProfile returns; if saving throws, the user
                // stays on the form.
                NavigationHelper.findNavController(fragment).navigateUp();
                return;
            default:
                EditText nameInput2 = this.nameInput;
                EditText addressInput2 = this.addressInput;
                EditText phoneInput2 = this.phoneInput;
                EditText emailInput2 = this.emailInput;
                EditText taxIdInput2 = this.taxIdInput;
                EditText websiteInput2 = this.websiteInput;
                EditText footerInput2 = this.footerInput;
                EditText headerInput2 = this.headerInput;
                EditText currencyInput2 = this.currencyInput;
                EditText receiptInput2 = this.receiptInput;
                Spinner typeSpinner2 = this.typeSpinner;
                Spinner countrySpinner2 = this.countrySpinner;
                Spinner regionSpinner2 = this.regionSpinner;
                SwitchCompat taxSwitch2 = this.taxToggle;
                // The same save as variant 0 but without the toast, followed by the same back
                // navigation.
                StoreProfileFragment.saveStoreProfile(nameInput2, addressInput2, phoneInput2, emailInput2, taxIdInput2, websiteInput2, footerInput2, headerInput2, currencyInput2, receiptInput2, typeSpinner2, countrySpinner2, regionSpinner2, switchCompat, taxSwitch2, fragment, this.items, this.regionLabels);
                NavigationHelper.findNavController(fragment).navigateUp();
                return;
        }
    }
}
