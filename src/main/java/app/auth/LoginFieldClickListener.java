/*
 * Handles a click tied to LoginFragment's email input in one of two ways, chosen by the mode given
 * at construction. Mode 0 reads the captured EditText, trims it and hands the text to the
 * fragment's view model through verifyCode. Every other mode builds a one-field email form in
 * code and shows it through dialogBuilder. That form is pre-filled only when the captured field
 * holds a well-formed address, and its send button gets a DialogButtonListener holding the new
 * field. For the dialog path, the fragment must still have a context and its activity must be
 * neither finishing nor destroyed, otherwise the click does nothing.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.oblelin.datafleepos.ui.auth.LoginFragment;
import com.oblelin.pos.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.util.TextInputsKt;
import kotlin.text.StringsKt;

/**
 * Click listeners for LoginFragment's email field:
 *  - mode 0 passes the trimmed code to the view model
 *  - any other mode opens the password reset dialog, pre-filled with the email
 *    from the login form when it is a valid address
 */
public final class LoginFieldClickListener implements View.OnClickListener {

    public final int mode;
    public final LoginFragment fragment;
    public final EditText input;

    public LoginFieldClickListener(LoginFragment fragment, EditText input, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                fragment.getViewModel().verifyCode(StringsKt.trim((CharSequence) input.getText().toString()).toString());
                break;
            default: {
                String preFilled = TextInputsKt.inputText(input);
                Context dialogContext = fragment.getContext();
                // getContext returns null once the fragment is detached, so no views can be built
                // and the click is dropped.
                if (dialogContext == null) break;
                // Skip the dialog while the host activity is going away
                Activity activity = fragment.getActivity();
                if (activity != null && activity.isFinishing()) break;
                Activity currentActivity = fragment.getActivity();
                if (currentActivity != null && currentActivity.isDestroyed()) break;

                FrameLayout container = new FrameLayout(dialogContext);
                // Dp values become pixels by multiplying by screen density, with the cast
                // truncating any fraction; at density 2.0, 16 gives 32 px and 8 gives 16 px, and
                // at 1.5, 14 gives 21 px.
                int pad16 = (int) (16 * container.getResources().getDisplayMetrics().density);
                int pad8  = (int) (8  * container.getResources().getDisplayMetrics().density);
                container.setPadding(pad16, pad8, pad16, 0);

                EditText emailInput = new EditText(dialogContext);
                emailInput.setHint(fragment.getString(R.string.email));
                emailInput.setBackground(ContextCompat.getDrawable(emailInput.getContext(), R.drawable.bg_input_field));
                int pad14 = (int) (14 * emailInput.getResources().getDisplayMetrics().density);
                emailInput.setPadding(pad14, pad14, pad14, pad14);
                emailInput.setTextColor(ContextCompat.getColor(emailInput.getContext(), R.color.color_on_surface));
                emailInput.setHintTextColor(ContextCompat.getColor(emailInput.getContext(), R.color.color_on_surface_muted));
                emailInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // Text that fails the platform email pattern, such as "abc" or an empty field,
                // leaves the dialog field empty instead of copying invalid input.
                String filled = Patterns.EMAIL_ADDRESS.matcher(preFilled).matches()
                        ? preFilled : "";
                emailInput.setText(filled);
                // Selecting all on focus lets a pre-filled address be replaced by typing straight
                // away.
                emailInput.setSelectAllOnFocus(true);
                container.addView(emailInput);

                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(dialogContext);
                dialogBuilder.setTitle(R.string.password_reset_title);
                dialogBuilder.setMessage(R.string.password_reset_message);
                // custom content view of the dialog
                dialogBuilder.setView(container);
                dialogBuilder.setNegativeButton(R.string.close, null);
                // The listener is given emailInput, the dialog's own field, not the login form's
                // input, so edits made in the dialog are the ones it holds.
                dialogBuilder.setPositiveButton(R.string.send_password_reset, new DialogButtonListener(0, fragment, emailInput));
                dialogBuilder.show();
                break;
            }
        }
    }
}
