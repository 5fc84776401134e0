/*
 * Gives every Context access to the single preferences DataStore file license_preferences, which
 * holds all license data.
 */
package app.license

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.licenseDataStore: DataStore<Preferences> by preferencesDataStore(name = "license_preferences")
