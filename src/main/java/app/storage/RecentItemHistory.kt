/*
 * The names recently given to custom (unlisted) items, per shop, that the POS custom-item sheet
 * offers as suggestions. They are kept as a JSON array under "recent_names_<shopId>".
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class RecentItemHistory(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("recent_custom_items", Context.MODE_PRIVATE)

    /** Most recent first; a blank shop id, no entry or unreadable text gives none. */
    fun getRecentNames(shopId: String): List<String> {
        if (shopId.isBlank()) return emptyList()
        val stored = prefs.getString("recent_names_$shopId", null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(stored)
            (0 until array.length()).map { array.getString(it) }.filter { it.isNotBlank() }
        }.getOrDefault(emptyList())
    }
}
