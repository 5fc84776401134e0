/*
 * OUT OF THE BUILD (README names it): FormTextWatcher's change-password mode, which no screen
 * builds (it handed the quick stock-inward form to a private helper of that screen). Kept as it stood.
 */
package app.auth
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.stock.QuickStockInwardFragment
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText

internal class FormTextWatcherUnbuilt {
    private var mode = 0
    private var lengthLabel: Any? = null
    private var digitLabel: Any? = null
    private var symbolLabel: Any? = null
    private var strengthLabel: Any? = null
    private var statusView: Any? = null
    private var segment1: Any? = null
    private var segment2: Any? = null
    private var segment3: Any? = null
    private var segment4: Any? = null
    private var passwordField:Any? = null
    private var confirmField: Any? = null

    // ── Change password ──
    constructor(txtPassword: TextInputEditText, retypePassword: TextInputEditText, fragment: QuickStockInwardFragment,
        minChar : TextView, containUpper : TextView, poiseInfo : TextView, edtLocation : TextView, txtInfo : TextView, txtSegment1 : MaterialButton,
        txtSegment2 : MaterialCheckBox, managePolicies : MaterialButtonToggleGroup) {
        // Slots are filled in the order afterTextChanged unpacks them for updateSummary; moving an
        // argument to another slot here without changing the matching cast there throws
        // ClassCastException on the first edit.
        this.mode = UPDATE_MODE_CHANGE_PASSWORD
        this.segment1 = txtPassword
        this.segment2 = retypePassword
        this.segment3 = fragment
        this.lengthLabel = minChar
        this.digitLabel = containUpper
        this.symbolLabel = poiseInfo
        this.strengthLabel = edtLocation
        this.statusView = txtInfo

        this.segment4 = txtSegment1
        this.passwordField = txtSegment2
        this.confirmField = managePolicies
    }


    fun afterTextChanged() {
        when (mode) {
            // Passes the eleven objects back in the constructor's parameter order, each cast to
            // the type that constructor declared.
            UPDATE_MODE_CHANGE_PASSWORD -> QuickStockInwardFragment.updateSummary(
                segment1 as TextInputEditText, segment2 as TextInputEditText, segment3 as QuickStockInwardFragment,
                lengthLabel as TextView, digitLabel as TextView, symbolLabel as TextView, strengthLabel as TextView,
                statusView as TextView,  segment4 as MaterialButton, passwordField as MaterialCheckBox, confirmField as MaterialButtonToggleGroup
            )
        }
    }

    companion object {
        private const val UPDATE_MODE_CHANGE_PASSWORD = 1
    }
}
