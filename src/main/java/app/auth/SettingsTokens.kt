/*
 * The session tokens that the login view model records through the settings repository after a
 * sign-in: the signed-in store's token, or the temporary one of the demo account. They are kept in
 * the app_prefs shared preferences.
 */
package app.auth

import android.content.Context
import androidx.core.content.edit
import app.repository.SettingsManager

fun SettingsManager.setUserToken(token: String) {
    context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit { putString("user_token", token) }
}

fun SettingsManager.setTemporaryDemoTokens(token: String) {
    context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit { putString("demo_token", token) }
}
