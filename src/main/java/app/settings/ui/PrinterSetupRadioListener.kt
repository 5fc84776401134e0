/*
 * Forwards every check change in the kitchen-printer radio group to
 * PrinterSetupFragment.updateKitchenPrinterUi, together with the captured root, both buttons,
 * panel, name and address inputs, status text, fragment and the newly checked id. The listener
 * keeps no state of its own, so all switching logic lives in that static helper.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.google.android.material.button.MaterialButton

class PrinterSetupRadioListener(
    val root: View,
    val leftButton: MaterialButton,
    val rightButton: MaterialButton,
    val panel: View,
    val nameInput: EditText,
    val addressInput: EditText,
    val statusText: TextView,
    val fragment: PrinterSetupFragment,
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        fragment.updateKitchenPrinterUi(
            checkedId,
            this.root,
            statusText,
    leftButton,
            rightButton,
            panel,
            nameInput,
            addressInput,
        )
    }
}
