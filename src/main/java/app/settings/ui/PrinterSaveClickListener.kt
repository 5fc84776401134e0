/*
 * Handles the save button of the printer settings screen: a click passes every captured control to
 * PrinterSetupFragment.saveSettings and then leaves the screen through the navigation controller.
 * modeCode picks the variant: 0 shows a success toast between saving and navigating, and any other
 * value saves and navigates without it.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import app.navigation.NavigationHelper
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R

/**
 * Captures the switches, fields, spinners, radio group and list once, at construction, and passes
 * the same references on every click.
 */
class PrinterSaveClickListener(
    private val fragment: PrinterSetupFragment,
    private val switchAutoCut: SwitchCompat,
    private val switchDrawer: SwitchCompat,
    private val hostField: EditText,
    private val refHolder: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val itemList: List<Any?>,
    private val spinnerA: Spinner,
    private val switchBeep: SwitchCompat,
    private val switchLogo: SwitchCompat,
    private val switchHeader: SwitchCompat,
    private val switchFooter: SwitchCompat,
    private val switchQr: SwitchCompat,
    private val switchBarcode: SwitchCompat,
    private val switchDense: SwitchCompat,
    private val switchReverse: SwitchCompat,
    private val switchBold: SwitchCompat,
    private val switchTax: SwitchCompat,
    private val switchTip: SwitchCompat,
    private val switchService: SwitchCompat,
    private val switchCut: SwitchCompat,
    private val switchPreview: SwitchCompat,
    private val modeGroup: RadioGroup,
    private val spinnerB: Spinner,
    private val portField: EditText,
    private val timeoutField: EditText,
    private val modeCode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Both branches pass identical arguments to saveSettings and differ only in the toast.
        when (modeCode) {
            0 -> {
                // Saving runs before navigateUp, while the screen's views are still in place.
                fragment.saveSettings(
                    switchAutoCut,
                    switchDrawer,
                    hostField,
                    refHolder.element as String,
                    itemList as List<Int>,
                    spinnerA,
                    switchBeep,
                    switchLogo,
                    switchHeader,
                    switchFooter,
                    switchQr,
                    switchBarcode,
                    switchDense,
                    switchReverse,
                    switchBold,
                    switchTax,
                    switchTip,
                    switchService,
                    switchCut,
                    switchPreview,
                    modeGroup,
                    spinnerB,
                    portField,
                    timeoutField
                )
                // Uses the application context rather than the fragment's own, so the message is
                // not tied to the screen that is left right after. requireContext throws if the
                // fragment is no longer attached.
                Toast.makeText(
                    fragment.requireContext().applicationContext,
                    R.string.settings_saved_successfully,
                    Toast.LENGTH_SHORT
                ).show()
                // Returns to the previous destination only after saving has returned.
                NavigationHelper.findNavController(fragment).navigateUp()
            }
            else -> {
                fragment.saveSettings(
                    switchAutoCut,
                    switchDrawer,
                    hostField,
                    refHolder.element as String,
                    itemList as List<Int>,
                    spinnerA,
                    switchBeep,
                    switchLogo,
                    switchHeader,
                    switchFooter,
                    switchQr,
                    switchBarcode,
                    switchDense,
                    switchReverse,
                    switchBold,
                    switchTax,
                    switchTip,
                    switchService,
                    switchCut,
                    switchPreview,
                    modeGroup,
                    spinnerB,
                    portField,
                    timeoutField
                )
                // Same exit as the toast path, reached after a silent save.
                NavigationHelper.findNavController(fragment).navigateUp()
            }
        }
    }
}
