/*
 * Handles a dial-code spinner selection by resolving a country name and storing it in a shared
 * reference. It then rebinds the fragment's phone-code views and reapplies the phone length
 * filter.
 */
package app.auth

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import java.util.ArrayList
import kotlin.jvm.internal.Ref.ObjectRef

class Box(
    private val codes: ArrayList<String>,
    private val countryRef: ObjectRef<String>,
    private val phoneField: EditText,
    private val hintView: View,
    private val countrySpinner: Spinner,
    private val fragment: RegisterFragment,
    private val dialCodeSpinner: Spinner
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
        // A position outside the list falls back to a fixed +91 entry, and an unmapped code falls
        // back to "India".
        val selectedDial = codes.getOrNull(position) ?: "\ud83c\uddee\ud83c\uddf3 +91"
        val countryName = RegisterFragment.dialCodeToCountryName[selectedDial] ?: "India"
        // Set before the calls below, so the length filter sees the newly chosen country.
        countryRef.element = countryName

        val f = fragment
        val c = phoneField

        RegisterFragment.bindStateSpinner(c, hintView, countrySpinner, f, countryName, "")
        RegisterFragment.applyPhoneLengthFilter(c, codes, dialCodeSpinner, countryRef)

        // For +91 numbers, trim the field to at most 10 digits.
        if (selectedDial.trim().endsWith("+91") && c.text.length > 10) {
            c.setText(c.text.subSequence(0, 10))
            // The cursor moves to the end, so typing continues after the kept digits.
            c.setSelection(10)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
