/*
 * Handles the save click on the payment setup screen. It passes every input, spinner, switch and
 * list to PaymentSetupFragment.validateAndSave and leaves the screen only when that call returns
 * true. Kind 0 also shows a saved-successfully toast before navigating up, while any other kind
 * navigates up without one. On a false result nothing happens here, so the screen stays open.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref.ObjectRef

class PaymentSetupClickListener(
    private val fragment: PaymentSetupFragment,
    private val amountInput: EditText,
    private val referenceInput: EditText,
    private val methodList: List<String>,
    private val methodSpinner: Spinner,
    private val owner: ObjectRef<String>,
    private val layout: TextInputLayout,
    private val enabledSwitch: SwitchCompat,
    private val radioButton: RadioButton,
    private val secondaryInput: EditText,
    private val secondaryList: List<String>,
    private val secondarySpinner: Spinner,
    private val tertiaryInput: EditText,
    private val tertiarySwitch: SwitchCompat,
    private val fourthInput: EditText,
    private val fourthSwitch: SwitchCompat,
    private val fifthInput: EditText,
    private val fifthSwitch: SwitchCompat,
    private val sixthInput: EditText,
    private val sixthSwitch: SwitchCompat,
    private val seventhSwitch: SwitchCompat,
    private val eighthSwitch: SwitchCompat,
    private val kind: Int,
) : android.view.View.OnClickListener {

    override fun onClick(v: View?) {
        // Any non-zero kind takes the path without a toast.
        if (kind != 0) {
            // validateAndSave takes its arguments in its own order, not the constructor's, so both
            // calls must keep exactly this sequence for each control to reach the right parameter.
            if (PaymentSetupFragment.validateAndSave(fragment, amountInput, referenceInput, secondaryInput, tertiaryInput, fourthInput, fifthInput, sixthInput, radioButton, methodSpinner, secondarySpinner, enabledSwitch, tertiarySwitch, fourthSwitch, fifthSwitch, sixthSwitch, seventhSwitch, eighthSwitch, layout, methodList, secondaryList, owner.element)) {
                findNavController(fragment).navigateUp()
            }
        } else {
            val ok = PaymentSetupFragment.validateAndSave(fragment, amountInput, referenceInput, secondaryInput, tertiaryInput, fourthInput, fifthInput, sixthInput, radioButton, methodSpinner, secondarySpinner, enabledSwitch, tertiarySwitch, fourthSwitch, fifthSwitch, sixthSwitch, seventhSwitch, eighthSwitch, layout, methodList, secondaryList, owner.element)
            if (ok) {
                // The toast is raised before navigateUp, while the fragment is still attached and
                // requireContext cannot throw.
                Toast.makeText(fragment.requireContext().applicationContext, R.string.settings_saved_successfully, Toast.LENGTH_SHORT).show()
                findNavController(fragment).navigateUp()
            }
        }
    }
}
