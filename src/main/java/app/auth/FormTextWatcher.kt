/*
 * Drives live feedback for three forms from text edits. Each of three secondary constructors
 * stores its views and the owning fragment in one shared set of untyped slots and records a mode,
 * and the TextWatcher callbacks cast those slots back to their real types for that mode. In
 * register mode, onTextChanged scores the typed password against three rules and repaints the rule
 * labels and meter, then afterTextChanged compares the password with its confirmation. In the
 * other two modes all work is passed from afterTextChanged to a static helper on the fragment
 * class, in the same order the constructor received the arguments.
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
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * ## FormTextWatcher
 *
 * [TextWatcher] shared by three forms. The constructor used picks the mode:
 * - change password: stands in FormTextWatcherUnbuilt.kt (no screen builds it), out of the build;
 * - register password: [onTextChanged] updates the rule labels and the strength meter,
 *   [afterTextChanged] checks that the password and its confirmation match;
 * - privacy config: [afterTextChanged] hands all views to `PrivacyDataFragment.updateCategoryViews`.
 */
class FormTextWatcher : TextWatcher {

    /**
     * Set once by whichever constructor runs and never changed afterwards; every callback branches
     * on it, and it decides how each untyped slot below must be cast.
     */
    private val mode: Int

    // Views held for the active mode; each constructor fills them with its own types.
    private var lengthLabel: Any? = null
    private var digitLabel: Any? = null
    private var symbolLabel: Any? = null
    private var strengthLabel: Any? = null
    private var statusView: Any? = null

    /**
     * These slot names fit register mode only; in the other modes each slot holds whatever the
     * constructor put there, for example segment4 holds a MaterialButton in change-password mode
     * and the fragment in privacy mode.
     */
    private var segment1: Any? = null
    private var segment2: Any? = null
    private var segment3: Any? = null
    private var segment4: Any? = null
    private var passwordField:Any? = null
    private var confirmField: Any? = null


    // ── Register password ──
    constructor(lengthLabel: TextView,
        digitLabel: TextView, symbolLabel: TextView, strengthLabel: TextView, segment1: View, segment2: View,
        segment3: View, segment4: View, passwordField: EditText, retypePassword: EditText, statusView: TextView) {
        // Only this constructor fills every slot with the type its name suggests; onTextChanged
        // reads the labels and the four segments, and afterTextChanged reads the two password
        // fields and statusView.
        this.mode = UPDATE_MODE_REGISTER_PASSWORD
        this.lengthLabel = lengthLabel
        this.digitLabel = digitLabel
        this.symbolLabel = symbolLabel
        this.strengthLabel = strengthLabel
        this.segment1 = segment1
        this.segment2 = segment2
        this.segment3 = segment3
        this.segment4 = segment4

        this.passwordField = passwordField
        this.confirmField = retypePassword
        this.statusView = statusView
    }

    // ── Register password confirmation: the watched field is the confirmation ──
    constructor(passwordField: EditText, statusView: TextView, @Suppress("UNUSED_PARAMETER") variant: Int) {
        this.mode = UPDATE_MODE_CONFIRM_PASSWORD
        this.passwordField = passwordField
        this.statusView = statusView
    }

    // ── Privacy config ──
    constructor(edCameraUsed: EditText, tieLocationUsed: LinearLayout, tilTelephonyUsed: LinearLayout,
        tilEffectedAppUsed: LinearLayout, tilNotesLocationUsed: TextView, tilNotesTelephonyUsed: TextView, fragment: PrivacyDataFragment,
        btnSaveConfig: MaterialButton, cbEffectedAppUsed: MaterialCheckBox, cbLocationUsed: MaterialCheckBox, cbTelephonyUsed: MaterialCheckBox) {
        // The fragment goes into segment4, and the checkboxes go into segment1, segment3 and
        // strengthLabel; this mapping must stay the exact mirror of the named casts in
        // afterTextChanged.
        this.mode = UPDATE_MODE_PRIVACY_CONFIG
        this.symbolLabel = tieLocationUsed
        this.statusView = tilTelephonyUsed
        this.segment2 = tilEffectedAppUsed
        this.strengthLabel = cbEffectedAppUsed
        this.segment1 = cbLocationUsed
        this.segment3 = cbTelephonyUsed
        this.lengthLabel = tilNotesLocationUsed
        this.digitLabel = tilNotesTelephonyUsed
        this.segment4 = fragment

        this.confirmField = btnSaveConfig

        this.passwordField = edCameraUsed
    }

    /**
     * Register-password mode only: colours the length, digit and symbol rules, then sets the
     * strength label and the four meter segments from the number of rules met.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Change-password and privacy modes have no branch here, so text changes in those modes do
        // nothing in this callback.
        when (mode) {
            UPDATE_MODE_REGISTER_PASSWORD -> {
                val symbolView = symbolLabel as TextView
                val seg4 = segment4 as View
                val seg3 = segment3 as View
                // A null sequence is treated as empty text, which lands in the first strength
                // branch below.
                val password = s?.toString() ?: ""
                val hasLength = password.length >= 8
                val hasDigit = password.any { Character.isDigit(it) }
                // Anything that is neither a letter nor a digit counts as a symbol, including
                // spaces and punctuation.
                val hasSymbol = password.any { !Character.isLetterOrDigit(it) }

                // metTint tints a rule's drawable when the rule passes and unmetTint when it
                // fails; the met colour string is reused for passing rule text and for the Strong
                // state.
                val metTint = ColorStateList.valueOf(Color.parseColor("#16A34A"))
                val unmetTint = ColorStateList.valueOf(Color.parseColor("#94A3B8"))

                val lengthView = lengthLabel as TextView
                lengthView.setTextColor(if (hasLength) Color.parseColor("#16A34A") else Color.parseColor("#64748B"))
                lengthView.compoundDrawableTintList = if (hasLength) metTint else unmetTint

                val digitView = digitLabel as TextView
                digitView.setTextColor(if (hasDigit) Color.parseColor("#16A34A") else Color.parseColor("#64748B"))
                digitView.compoundDrawableTintList = if (hasDigit) metTint else unmetTint

                symbolView.setTextColor(if (hasSymbol) Color.parseColor("#16A34A") else Color.parseColor("#64748B"))
                // Gives the same outcome as the two rules above; the condition is only written
                // negated.
                symbolView.compoundDrawableTintList = if (!hasSymbol) unmetTint else metTint

                // The score is the count of rules met, from 0 to 3; for example "abc12345" has 8
                // chars and a digit but no symbol, giving 2.
                val score = (if (hasLength) 1 else 0) + (if (hasDigit) 1 else 0) + (if (hasSymbol) 1 else 0)
                val emptyColor = Color.parseColor("#E2E8F0")
                val seg2 = segment2 as View
                val seg1 = segment1 as View
                val strengthView = strengthLabel as TextView
                when {
                    // Empty text is checked before the score, because its score of 0 would
                    // otherwise pick the next branch and fill the first segment; here the label
                    // still reads Weak, but with the unmet text colour and every segment empty.
                    password.isEmpty() -> {
                        strengthView.text = "Weak"
                        strengthView.setTextColor(Color.parseColor("#64748B"))
                        seg1.setBackgroundColor(emptyColor)
                        seg2.setBackgroundColor(emptyColor)
                        seg3.setBackgroundColor(emptyColor)
                        seg4.setBackgroundColor(emptyColor)
                    }
                    // A single rule met, for example "a!" (symbol only), still rates Weak and
                    // fills just the first segment.
                    score == 0 || score == 1 -> {
                        strengthView.text = "Weak"
                        strengthView.setTextColor(Color.parseColor("#E11D48"))
                        seg1.setBackgroundColor(Color.parseColor("#E11D48"))
                        seg2.setBackgroundColor(emptyColor)
                        seg3.setBackgroundColor(emptyColor)
                        seg4.setBackgroundColor(emptyColor)
                    }
                    score == 2 -> {
                        strengthView.text = "Medium"
                        strengthView.setTextColor(Color.parseColor("#D97706"))
                        val mediumColor = Color.parseColor("#D97706")
                        seg1.setBackgroundColor(mediumColor)
                        seg2.setBackgroundColor(mediumColor)
                        seg3.setBackgroundColor(emptyColor)
                        seg4.setBackgroundColor(emptyColor)
                    }
                    // With all three rules met, for example "abc1234!", all four segments fill;
                    // segment4 is set to the empty colour in every other branch of this when.
                    score == 3 -> {
                        strengthView.text = "Strong"
                        strengthView.setTextColor(Color.parseColor("#16A34A"))
                        val strongColor = Color.parseColor("#16A34A")
                        seg1.setBackgroundColor(strongColor)
                        seg2.setBackgroundColor(strongColor)
                        seg3.setBackgroundColor(strongColor)
                        seg4.setBackgroundColor(strongColor)
                    }
                }
            }
        }
    }

    /** No-op in every mode. */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    /** Dispatches to the active mode's trigger after the text has fully changed. */
    override fun afterTextChanged(editable: Editable?) {
        // The editable argument is never read; each branch pulls what it needs from the slots
        // stored at construction.
        when (mode) {
            UPDATE_MODE_REGISTER_PASSWORD -> {
                // Both texts are read from the fields rather than from editable, so the match
                // check gives the same result whichever of the two fields raised the callback.
                val password = (passwordField as EditText).text?.toString() ?: ""
                val confirm  = (confirmField as EditText).text?.toString()  ?: ""
                RegisterFragment.updatePasswordMatch(password, confirm, statusView as TextView)
            }
            UPDATE_MODE_CONFIRM_PASSWORD -> RegisterFragment.updatePasswordMatch(
                (passwordField as EditText).text?.toString() ?: "", editable?.toString() ?: "", statusView as TextView
            )
            UPDATE_MODE_PRIVACY_CONFIG -> {
                // The named arguments undo the privacy constructor's slot mapping; each name here
                // must pair with the slot that constructor wrote it into.
                PrivacyDataFragment.updateCategoryViews(
                    editTextConfirmation = passwordField as EditText,
                    categoryStore = symbolLabel as LinearLayout,
                    categoryProducts = statusView as LinearLayout,
                    categoryAppData = segment2 as LinearLayout,
                    selectedCountText = lengthLabel as TextView,
                    clearSelectionText = digitLabel as TextView,
                    fragment = segment4 as PrivacyDataFragment,
                    buttonDeleteAppBackup = confirmField as MaterialButton,
                    checkBoxStore = strengthLabel as MaterialCheckBox,
                    checkBoxProducts = segment1 as MaterialCheckBox,
                    checkBoxAppData = segment3 as MaterialCheckBox
                )
            }
        }
    }

    companion object
    {
        // The values only tag which constructor ran; they need to be distinct, and nothing outside
        // this class reads them.
        private const val UPDATE_MODE_CHANGE_PASSWORD = 1
        private const val UPDATE_MODE_REGISTER_PASSWORD = 0
        private const val UPDATE_MODE_PRIVACY_CONFIG = 2
        private const val UPDATE_MODE_CONFIRM_PASSWORD = 3
    }
}
