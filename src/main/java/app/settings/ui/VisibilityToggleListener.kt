/*
 * Shows a view while a compound button is checked and removes it from layout otherwise.
 */
package app.settings.ui

import android.view.View
import android.widget.CompoundButton

internal class VisibilityToggleListener(
    private val targetView: View,
    private val mode: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            // GONE rather than INVISIBLE, so the hidden view takes no space.
            0 -> { targetView.visibility = if (isChecked) View.VISIBLE else View.GONE }
            else -> { targetView.visibility = if (isChecked) View.VISIBLE else View.GONE }
        }
    }
}
