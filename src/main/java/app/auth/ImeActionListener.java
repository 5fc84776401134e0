/*
 * Reacts to the soft keyboard's action key for one of three screens, picked by the mode given at
 * construction, with target cast to the type that mode needs. Each branch returns true only when
 * it handles the action, so other action IDs fall through to the TextView's default handling. Mode
 * 1 and the default modes cast target before checking the action ID, so a wrongly typed target
 * fails with ClassCastException on any action. Mode 0 casts only after a Done action. Only mode 0
 * (RegisterFragment's phone field) is built; the others stand in ImeActionListenerUnbuilt.java.
 */
package app.auth;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;


/**
 * Soft-keyboard action handlers:
 *  - mode 0: "Done" presses the given button.
 *  - mode 1: "Done" on the printer setup screen hides the keyboard and clears focus.
 *  - other modes: "Search" or "Done" in the global catalogue browser hides the keyboard.
 */
public final class ImeActionListener implements TextView.OnEditorActionListener {

    public final int mode;
    /**
     * Typed as Object so one class serves every mode; mode 0 needs a Button, mode 1 a
     * PrinterSetupFragment, and any other mode a GlobalCatalogueBrowserFragment.
     */
    public final Object target;

    public ImeActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0:
                // On Done the button's performClick runs, so a keyboard submit and a tap share one
                // click handler.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((Button) target).performClick();
                    return true;
                }
                return false;
            default:
                // Modes 1 and up stand in ImeActionListenerUnbuilt.java, out of the build.
                throw new IllegalStateException("ImeActionListener mode " + mode);
        }
    }
}
