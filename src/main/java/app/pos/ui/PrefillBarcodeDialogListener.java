/*
 * Dialog button handler that opens the product edit screen from PosFragment, passing the barcode
 * in the argument bundle under the key prefill_barcode.
 */
package app.pos.ui;

import android.content.DialogInterface;

import app.helpers.AppHelpers;
import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.oblelin.pos.R;
import navhelper.NavigationHelper;
import navigation.NavRoutes;
import tuples.KeyValuePair;

public final class PrefillBarcodeDialogListener implements DialogInterface.OnClickListener {

    public final int which;
    public final String barcode;
    public final PosFragment posFragment;

    public PrefillBarcodeDialogListener(PosFragment posFragment, String barcode, int which) {
        this.which = which;
        this.posFragment = posFragment;
        this.barcode = barcode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The dialog's id argument is ignored, and every value of which leads to the same
        // navigation through PosFragment's NavController. The null and the 12 are passed to
        // NavRoutes.navigate unchanged.
        switch (which) {
            case 0 -> NavRoutes.navigate(
                    NavigationHelper.findNavController(this.posFragment), R.id.action_posFragment_to_productEditFragment,
                    AppHelpers.bundleOf(new KeyValuePair("prefill_barcode", this.barcode)), null, 12
            );
            default -> NavRoutes.navigate(
                    NavigationHelper.findNavController(this.posFragment), R.id.action_posFragment_to_productEditFragment,
                    AppHelpers.bundleOf(new KeyValuePair("prefill_barcode", this.barcode)), null, 12
            );
        }
    }
}
