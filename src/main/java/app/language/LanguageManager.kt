/*
 * Sets the app-wide UI locale through AppCompat's per-app locale API, and separately stores a
 * chosen language code in private shared preferences. applyLanguage is static and needs no
 * Context; saveLanguage only writes the code and applies nothing.
 */
package app.language

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

class LanguageManager(private val context: Context) {

    fun saveLanguage(languageCode: String) {
        val sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes to disk asynchronously, so the call returns before the value is
        // persisted.
        sharedPreferences.edit()
            .putString(KEY_LANGUAGE_CODE, languageCode)
            .apply()
    }

    /**
     * The language tag the app runs in: the code the user saved, else the first per-app locale,
     * else the device locale; lower case, for example "en-in".
     */
    fun getSelectedLanguageTag(): String {
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE_CODE, null)
        val tag = saved?.takeIf { it.isNotBlank() && it != "auto" }
            ?: AppCompatDelegate.getApplicationLocales()[0]?.toLanguageTag()
            ?: java.util.Locale.getDefault().toLanguageTag()
        return tag.lowercase(java.util.Locale.ROOT)
    }

    companion object {
        private const val PREFS_NAME = "app_language_preferences"
        private const val KEY_LANGUAGE_CODE = "app_language_code"

        fun applyLanguage(language: String, country: String) {
            var resolvedLanguage = language

            if (resolvedLanguage == "auto") {
                // Country names are compared lower-cased, so "South Korea" gives "ko", while any
                // unlisted country gives an empty code.
                resolvedLanguage = when (country.lowercase()) {
                    "germany" -> "de"
                    "italy" -> "it"
                    "france" -> "fr"
                    "spain" -> "es"
                    "japan" -> "ja"
                    "china" -> "zh"
                    "india" -> "hi"
                    "brazil" -> "pt"
                    "russia" -> "ru"
                    "south korea" -> "ko"
                    "united arab emirates",
                    "saudi arabia" -> "ar"
                    else -> ""
                }
            }

            // A blank code yields an empty locale list, which returns the app to the system
            // locales.
            val appLocale = if (resolvedLanguage.isBlank()) {
                LocaleListCompat.getEmptyLocaleList()
            } else {
                LocaleListCompat.forLanguageTags(resolvedLanguage)
            }

            AppCompatDelegate.setApplicationLocales(appLocale)
        }
    }
}
