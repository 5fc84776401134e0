/*
 * Saves the display density picked in a radio group: the checked id is mapped to a DisplayDensity,
 * whose value is stored under "pref_display_density" with apply, which writes to disk in the
 * background.
 */
package app.settings.ui

import android.widget.RadioGroup
import accessibility.AccessibilityPrefs
import com.oblelin.datafleepos.data.local.DisplayDensity
import com.oblelin.pos.R

class DisplayDensityListener(val prefs: AccessibilityPrefs) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any id other than the two named buttons, including -1 when the group is cleared, saves
        // COMPACT.
        val density =
            when (checkedId) {
                R.id.radio_accessible -> DisplayDensity.ACCESSIBLE
                R.id.radio_comfortable -> DisplayDensity.COMFORTABLE
                else -> DisplayDensity.COMPACT
            }
        prefs.prefs.edit().putString("pref_display_density", density.value).apply()
    }
}
