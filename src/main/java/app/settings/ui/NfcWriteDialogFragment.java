/*
 * Shows a dialog that tells the user how to write a URL to an NFC tag, and listens for tags while
 * the dialog is in the foreground. onCreateDialog looks up the default adapter and stores it.
 * onResume and onPause then use that stored adapter to turn reader mode on and off, and the dialog
 * lifecycle runs onCreateDialog before onResume.
 */
package app.settings.ui;

import android.app.Dialog;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import app.auth.DialogClickListener;

public final class NfcWriteDialogFragment extends DialogFragment {
    public NfcAdapter nfcAdapter;

    @Override // androidx.fragment.app.DialogFragment
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String str;
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(requireContext());
        this.nfcAdapter = defaultAdapter;
        // The message covers three cases: no adapter at all; an adapter that is on, which appends
        // the url argument, or nothing if that argument is missing; and an adapter that is present
        // but off.
        if (defaultAdapter == null) {
            str = "This device has no NFC hardware.";
        } else if (defaultAdapter.isEnabled()) {
            String url = requireArguments().getString("url");
            str = "Hold a blank NFC tag against the back of this device.\n\n".concat(url == null ? "" : url);
        } else {
            str = "Turn on NFC in system settings, then try again.";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle("Write NFC Tag");
        alertDialogBuilder.setMessage(str);
        // Close is the only button, and its action is handled by DialogClickListener, which is
        // given this fragment.
        alertDialogBuilder.setNegativeButton("Close", new DialogClickListener(this, 7));
        return alertDialogBuilder.create();
    }

    /**
     * Ends the tag session after a successful write: reader mode is switched off unless
     * keepReader, and the dialog is closed (allowing state loss when asked).
     */
    public final void finishSession(boolean keepReader, boolean allowStateLoss) {
        NfcAdapter nfcAdapter = this.nfcAdapter;
        if (!keepReader && nfcAdapter != null) {
            nfcAdapter.disableReaderMode(requireActivity());
        }
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        // Reader mode is turned off on every pause, so tag discovery stops once the dialog leaves
        // the foreground. Any Throwable is caught, so the pause always completes.
        try {
            NfcAdapter nfcAdapter = this.nfcAdapter;
            if (nfcAdapter != null) {
                nfcAdapter.disableReaderMode(requireActivity());
            }
        } catch (Throwable th) {
            kotlin.ResultKt.createFailure(th);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = this.nfcAdapter;
        // isEnabled is checked again on each resume, so if the user turns NFC on while the dialog
        // is paused, reader mode starts on return; the message text stays as it was built.
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            return;
        }
        nfcAdapter.enableReaderMode(requireActivity(), new NfcWriteCallback(this), 271, null);
    }
}
