/*
 * Gives any Context one shared preferences DataStore, kept under the name session_preferences,
 * through a delegated property.
 */
package app.license

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore("session_preferences")

@JvmName("sessionDataStoreOf")
fun Context.getSessionDataStore(): DataStore<Preferences> = sessionDataStore
