/*
 * Bundles the payment setup screen's fragment, its two reference holders and its many views into
 * one coroutine block that a caller can start in any scope. The returned lambda does nothing until
 * it is invoked. Then it builds a bind task over all those arguments and launches it next to a
 * fragment task, both as children of the receiving scope. Neither child is joined, so the block
 * returns at once. The enclosing job stays active until both children finish, and cancelling that
 * scope cancels both.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.tasks.FragmentTask
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Holds no state of its own. Each run of the returned block constructs a new bind task, so running
 * the block twice binds the views twice. Both tasks are cast to suspend CoroutineScope.() -> Unit
 * before launch, so each must implement that function type or the cast throws at run time.
 */
internal object PaymentSetupCoroutine {

    /**
     * Builds the coroutine block that, in the scope it runs in, starts the binding of the
     * payment setup views and the fragment's follow-up task as two sibling coroutines.
     */
    fun create(
        fragment: PaymentSetupFragment,
        holderRef: ObjectRef<Any?>,
        stateRef: BooleanRef,
        firstInput: EditText,
        secondInput: EditText,
        firstOptions: List<Any?>,
        firstSpinner: Spinner,
        firstSwitch: SwitchCompat,
        containerView: View,
        thirdInput: EditText,
        firstRadioButton: RadioButton,
        secondRadioButton: RadioButton,
        secondOptions: List<Any?>,
        secondSpinner: Spinner,
        fourthInput: EditText,
        secondSwitch: SwitchCompat,
        fourthInputLayout: TextInputLayout,
        fifthInput: EditText,
        thirdSwitch: SwitchCompat,
        fifthInputLayout: TextInputLayout,
        sixthInput: EditText,
        fourthSwitch: SwitchCompat,
        sixthInputLayout: TextInputLayout,
        seventhInput: EditText,
        fifthSwitch: SwitchCompat,
        sixthSwitch: SwitchCompat,
        seventhSwitch: SwitchCompat,
        firstLabel: TextView,
        extraLayout: TextInputLayout,
        secondExtraLayout: TextInputLayout,
        secondLabel: TextView,
        thirdLabel: TextView
    ): suspend CoroutineScope.() -> Unit = {
        val bindTask = PaymentSetupBindTask(
            fragment, holderRef, stateRef, firstInput, secondInput, firstOptions, firstSpinner,
            firstSwitch, containerView, thirdInput, firstRadioButton, secondRadioButton,
            secondOptions, secondSpinner, fourthInput, secondSwitch, fourthInputLayout, fifthInput,
            thirdSwitch, fifthInputLayout, sixthInput, fourthSwitch, sixthInputLayout, seventhInput,
            fifthSwitch, sixthSwitch, seventhSwitch, firstLabel, extraLayout, secondExtraLayout,
            secondLabel, thirdLabel, null, 0
        )
        launch(block = bindTask as suspend CoroutineScope.() -> Unit)
        launch(block = FragmentTask(21, null, fragment) as suspend CoroutineScope.() -> Unit)
    }
}
