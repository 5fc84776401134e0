/*
 * Reads a product document of the cloud catalogue (a loosely typed map) into a ProductEntity
 * marked SYNCED, with flags for what the map carried. These helpers sat among the unrelated
 * helpers of CompatUtils in the recovered build; the product sync jobs call them.
 */
package app.compat

import app.remote.RemoteProduct
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlin.math.roundToLong

object RemoteProductParser {
    // Turns a loosely typed remote map into a product row marked "SYNCED", plus flags for the
    // caller. Missing or wrongly typed fields fall back to "", 0.0, 0 or the given boolean
    // default. For that reason the snapshot also records whether purchasePrice and
    // stockQuantity were present and whether name was absent.
    @JvmStatic
    fun parseRemoteProduct(shopId: String, fallbackId: String, map: Map<String, Any?>): RemoteProduct {
        val rawId = readString("id", map)
        // A blank or missing id in the map falls back to fallbackId.
        val id = if (rawId.isBlank()) fallbackId else rawId
        val name = readString("name", map)
        val sku = readString("sku", map)
        val barcode = readString("barcode", map)
        val price = readDouble("price", map)
        // An explicit pricePaise wins. Otherwise price is scaled by 100 and rounded rather
        // than truncated, because 19.99 * 100.0 is 1998.9999999999998 in double arithmetic and
        // truncation would give 1998 instead of 1999.
        val pricePaise: Long =
            (map["pricePaise"] as? Number)?.toLong() ?: (readDouble("price", map) * 100.0).roundToLong()
        val purchasePrice = readDouble("purchasePrice", map)
        // Unlike pricePaise, this stays null when neither purchasePricePaise nor purchasePrice
        // is in the map, so an absent cost is not mistaken for zero.
        var purchasePricePaise: Long? = (map["purchasePricePaise"] as? Number)?.toLong()
        if (purchasePricePaise == null) {
            purchasePricePaise =
                if (map.containsKey("purchasePrice")) {
                    (readDouble("purchasePrice", map) * 100.0).roundToLong()
                } else {
                    null
                }
        }
        val stockQuantity = readDouble("stockQuantity", map)
        val rawUnit = readString("measurementUnit", map)
        // A blank or missing unit defaults to "UNIT".
        val measurementUnit = if (rawUnit.isBlank()) "UNIT" else rawUnit
        val imagePath = readString("imagePath", map)
        val category = readString("category", map)
        val brand = readString("brand", map)
        val isActive = readBoolean("isActive", map, true)
        // Timestamps must be numbers; strings and other types become 0.
        val createdAt = (map["createdAt"] as? Number)?.toLong() ?: 0L
        val updatedAt = (map["updatedAt"] as? Number)?.toLong() ?: 0L
        val rawParentId = map["parentId"] as? String
        // A blank value, the literal string "null" or a non-string value all mean there is no
        // parent.
        val parentId =
            if (rawParentId != null && !rawParentId.isBlank() && rawParentId != "null") rawParentId else null
        val hasVariants = readBoolean("hasVariants", map, false)
        val variantAxes = readString("variantAxes", map)
        val variantValues = readString("variantValues", map)
        val entity = ProductEntity(
            id, shopId, name, sku, barcode, price, pricePaise, purchasePrice, purchasePricePaise,
            stockQuantity, measurementUnit, imagePath, category, brand, isActive, createdAt, updatedAt,
            "SYNCED", parentId, hasVariants, variantAxes, variantValues
        )
        val hasPurchasePrice = map.containsKey("purchasePrice")
        val hasStockQuantity = map.containsKey("stockQuantity")
        // A map without a name key, such as one that carries only stockQuantity, is flagged
        // partial.
        val isPartial = !map.containsKey("name")
        val deleted = readBoolean("deleted", map, false)
        return RemoteProduct(entity, hasPurchasePrice, hasStockQuantity, isPartial, deleted)
    }

    // Only a real Boolean counts; the string "true", a number or a missing key give
    // defaultValue.
    @JvmStatic
    fun readBoolean(key: String, map: Map<String, Any?>, defaultValue: Boolean): Boolean {
        return (map[key] as? Boolean) ?: defaultValue
    }

    // Non-string values, including numbers, become "".
    @JvmStatic
    fun readString(key: String, map: Map<String, Any?>): String {
        return (map[key] as? String) ?: ""
    }

    // Any Number is accepted, so Int 12 reads as 12.0; strings and missing keys give 0.0.
    @JvmStatic
    fun readDouble(key: String, map: Map<String, Any?>): Double {
        return (map[key] as? Number)?.toDouble() ?: 0.0
    }
}
