/*
 * Shows the wrapped text input layout while the button is checked, and removes it from the layout
 * entirely, as GONE, while unchecked.
 */
package app.settings.ui

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.textfield.TextInputLayout

class VisibilityToggleListener2(
    private val layout: TextInputLayout,
    private val kind: Int,
) : android.widget.CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        button: CompoundButton,
        isChecked: Boolean,
    ) {
        layout.visibility = if (isChecked) View.VISIBLE else View.GONE
    }
}
