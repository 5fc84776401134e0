/*
 * The language the app runs in, for screens that choose between a translated label and a fixed
 * English one.
 */
package app.language

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

object LanguageUtil {
    /** [isLocalized] when the app runs in a language other than English. */
    class Language(val isLocalized: Boolean)

    /** The first per-app locale, else the device locale. */
    fun currentLanguage(): Language =
        Language((AppCompatDelegate.getApplicationLocales()[0] ?: Locale.getDefault()).language != "en")
}
