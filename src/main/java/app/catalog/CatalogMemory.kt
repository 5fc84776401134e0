/*
 * Remembers, per shop, which product a spoken phrase meant, so voice billing learns the shop's
 * own names for its products. The map lives in app-private preferences as a JSON object.
 */
package app.catalog

import android.content.Context
import org.json.JSONObject
import java.util.Locale

class CatalogMemory(context: Context) {
    private val prefs = context.getSharedPreferences("catalog_memory", Context.MODE_PRIVATE)

    /** The shop's stored phrase-to-product-id map (empty when nothing was learned yet). */
    fun load(shopId: String): Map<String, String> {
        val stored = JSONObject(prefs.getString("phrases_$shopId", null) ?: "{}")
        return stored.keys().asSequence().associateWith { stored.getString(it) }
    }

    /** Replaces the shop's phrase-to-product map with what [transform] makes of the stored one. */
    fun update(shopId: String, transform: (Map<String, String>) -> Map<String, String>) {
        val key = "phrases_$shopId"
        val stored = JSONObject(prefs.getString(key, null) ?: "{}")
        val current = stored.keys().asSequence().associateWith { stored.getString(it) }
        prefs.edit().putString(key, JSONObject(transform(current)).toString()).apply()
    }

    companion object {
        /** Lower-cases the phrase and collapses its whitespace, so "Two  Milk " and "two milk" match. */
        @JvmStatic
        fun normalizePhrase(text: String): String =
            text.trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")
    }
}
