/*
 * OUT OF THE BUILD (README names it): the first-commit ImeActionListener as it stood, with the modes
 * that no view builds any more (1: printer setup, default: global catalogue browser; those screens
 * handle their keyboard actions themselves). Only mode 0 stays in ImeActionListener.java.
 */
package app.auth;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment;

/**
 * Soft-keyboard action handlers:
 *  - mode 0: "Done" presses the given button.
 *  - mode 1: "Done" on the printer setup screen hides the keyboard and clears focus.
 *  - other modes: "Search" or "Done" in the global catalogue browser hides the keyboard.
 */
final class ImeActionListenerUnbuilt implements TextView.OnEditorActionListener {

    public final int mode;
    /**
     * Typed as Object so one class serves every mode; mode 0 needs a Button, mode 1 a
     * PrinterSetupFragment, and any other mode a GlobalCatalogueBrowserFragment.
     */
    public final Object target;

    public ImeActionListenerUnbuilt(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            // case 0 (Done clicks the button) stands in ImeActionListener.java.
            case 1: {
                PrinterSetupFragment fragment = (PrinterSetupFragment) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = null;
                    // requireContext throws IllegalStateException if the fragment is detached; the
                    // instanceof check avoids a bad cast, and a missing service just skips hiding
                    // the keyboard.
                    Object service = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (service instanceof InputMethodManager) {
                        imm = (InputMethodManager) service;
                    }
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Clearing focus after hiding the keyboard moves focus off the edited field.
                    v.clearFocus();
                    return true;
                }
                return false;
            }
            default: {
                GlobalCatalogueBrowserFragment fragment = (GlobalCatalogueBrowserFragment) target;
                // Both Search and Done are handled here, but unlike mode 1 focus is left on the
                // field.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide keyboard
                    InputMethodManager imm = null;
                    Object service = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (service instanceof InputMethodManager) {
                        imm = (InputMethodManager) service;
                    }
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        }
    }
}
