/*
 * Builds a switch listener that saves the checked state under one of four boolean preference keys
 * chosen by caseIndex; apply writes asynchronously, and any index other than 0, 1 or 2 writes the
 * billing image key.
 */
package app.settings.ui

import accessibility.AccessibilityPrefs
import android.content.SharedPreferences
import android.widget.CompoundButton

/**
 * The counter-display dialog's switch listener over the accessibility preferences; caseIndex picks
 * the key as below.
 */
class SettingsSwitchListener(prefs: AccessibilityPrefs, caseIndex: Int) :
    CompoundButton.OnCheckedChangeListener by settingsSwitchListener(prefs.prefs, caseIndex)

private fun settingsSwitchListener(
    preferences: SharedPreferences,
    caseIndex: Int,
): CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
    when (caseIndex) {
        0 -> preferences.edit().putBoolean("pref_voice_tts_feedback", isChecked).apply()
        1 -> preferences.edit().putBoolean("pref_show_grid_btn", isChecked).apply()
        2 -> preferences.edit().putBoolean("pref_pin_category_tablet", isChecked).apply()
        else -> preferences.edit().putBoolean("pref_hide_billing_product_images", isChecked).apply()
    }
}
