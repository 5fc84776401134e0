/*
 * Keeps the product editor's unsaved drafts in SharedPreferences, one JSON string per shop and
 * product (a new product has a null id). ProductEditFragment writes the JSON itself under draftKey
 * through prefs; loadDraft reads it back and clear removes it.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class ProductDraftStore(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("product_drafts", Context.MODE_PRIVATE)

    /** The saved draft of this shop's product, or null when there is none or it cannot be read. */
    fun loadDraft(shopId: String, productId: String?): ProductDraft? {
        val raw = prefs.getString(draftKey(shopId, productId), null) ?: return null
        return runCatching {
            val json = JSONObject(raw)
            val changed = json.optJSONArray("changedFields")
            ProductDraft(
                shopId = json.optString("shopId"),
                productId = json.optString("productId").ifBlank { null },
                name = json.optString("name"),
                voiceNames = json.optString("voiceNames"),
                sellingPrice = json.optString("sellingPrice"),
                purchasePrice = json.optString("purchasePrice"),
                stock = json.optString("stock"),
                sku = json.optString("sku"),
                barcode = json.optString("barcode"),
                unit = json.optString("unit"),
                category = json.optString("category"),
                brand = json.optString("brand"),
                status = json.optString("status"),
                photoPath = json.optString("photoPath"),
                savedAt = json.optLong("savedAt"),
                baseUpdatedAt = json.optLong("baseUpdatedAt"),
                changedFields = (0 until (changed?.length() ?: 0)).map { changed!!.getString(it) }.toSet()
            )
        }.getOrNull()
    }

    fun clear(shopId: String, productId: String?) {
        prefs.edit().remove(draftKey(shopId, productId)).apply()
    }

    companion object {
        /** One key per shop and product, for example "product_draft_s1_new" for a new product. */
        @JvmStatic
        fun draftKey(shopId: String, productId: String?): String = "product_draft_${shopId}_${productId ?: "new"}"
    }
}
