/*
 * Handles checked-change events for several settings and form toggles through one listener class,
 * which branches on kind and casts target and extra to the types that branch expects. Kind 0
 * passes the new state to a category adapter's callback. Kinds 1, 2 and the fallback show or hide
 * views. Kind 3 saves a tablet landscape-lock preference and applies the matching orientation.
 * Each instance is bound to one kind when it is created, so a wrong pairing of kind and objects
 * fails with a cast exception when the switch is first flipped.
 */
package app.pos.ui

import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.ui.settings.SettingsFragment
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R

/**
 * Shared checked-change listener; [kind] selects which toggle it handles and
 * [target] / [extra] hold the objects that toggle works on.
 */
class SettingsToggleListener(val kind: Int, val target: Any, val extra: Any) : CompoundButton.OnCheckedChangeListener {
    /**
     * z is the new checked state. visibility starts as GONE and is replaced by VISIBLE only in
     * branches that test z, so an unchecked switch always hides the affected views.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
        var visibility = View.GONE
        when (kind) {
            0 -> {
                val adapter = target as CategoryAdapter
                val entity = extra as CategoryEntity
                adapter.onActiveToggle.invoke(entity, z)
            }
            1 -> {
                val toggle: View = target as SwitchCompat
                val label: View = extra as TextView
                if (z) {
                    visibility = View.VISIBLE
                }
                toggle.visibility = visibility
                label.visibility = visibility
            }
            2 -> {
                val view = target as View
                val helpText = extra as TextView
                view.visibility = if (z) View.VISIBLE else visibility
                helpText.setText(if (z) R.string.kitchen_printer_help_on else R.string.kitchen_printer_help_off)
            }
            3 -> {
                val preferences = target as SharedPreferences
                val fragment = extra as SettingsFragment
                // The preference is saved with apply, which updates the in-memory value at once
                // and writes to disk in the background, before any orientation change is made.
                preferences.edit().putBoolean("pref_tablet_landscape_lock", z).apply()
                val activity = fragment.requireActivity() as? MainActivity
                if (activity != null) {
                    // Orientation lock only applies to tablets
                    if (activity.resources.configuration.smallestScreenWidthDp >= 600) {
                        // When unchecked, this path hands orientation back to the user setting,
                        // while the path for a non-MainActivity host below uses UNSPECIFIED
                        // instead.
                        activity.requestedOrientation = if (!z) ActivityInfo.SCREEN_ORIENTATION_USER else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                } else if (fragment.resources.configuration.smallestScreenWidthDp >= 600) {
                    if (z) {
                        fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }
            }
            else -> {
                val view = target as View
                val fragment = extra as StoreProfileFragment
                // The view is shown only when the switch is on and the fragment already has a
                // selected image; for example, switching on with qrPosterUrl null still leaves
                // the view GONE.
                view.visibility = if (z && fragment.qrPosterUrl != null) View.VISIBLE else visibility
            }
        }
    }
}
