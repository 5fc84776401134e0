/*
 * The accessibility and counter-display preferences, kept in the app's "app_prefs" file: spoken
 * feedback, grid density and the grid toggles that the settings screens write and the selling
 * screen reads.
 */
package accessibility

import android.content.Context
import android.content.SharedPreferences
import com.oblelin.datafleepos.data.local.DisplayDensity

class AccessibilityPrefs(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    var isTtsFeedbackEnabled: Boolean
        get() = prefs.getBoolean("pref_voice_tts_feedback", false)
        set(value) = prefs.edit().putBoolean("pref_voice_tts_feedback", value).apply()

    /** The stored grid density; COMPACT when none was chosen. */
    fun gridDensity(): DisplayDensity = DisplayDensity.fromValue(prefs.getString("pref_display_density", null))

    fun level(): DisplayDensity = gridDensity()
}
