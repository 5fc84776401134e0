/*
 * Pairs a SharedPreferences instance with a set of key names that may be null.
 */
package app.prefs

import android.content.SharedPreferences

class PrefsStore(val prefs: SharedPreferences, val keys: Set<String>?)
