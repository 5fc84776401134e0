/*
 * Reads one table's order back from the "orders" map of a shop's table-orders document: the
 * reverse of RemoteTableOrder.toMap. Missing or wrongly typed fields take the defaults of an
 * occupied table with no items.
 */
package app.mapping

import app.core.getDouble
import app.core.getLong
import app.core.getMapList
import app.core.getString
import app.core.getStringOrEmpty
import app.remote.RemoteTableItem
import app.remote.RemoteTableOrder

object CompareUtil {
    @JvmStatic
    fun toOrder(tableName: String, map: Map<*, *>): RemoteTableOrder {
        // Keys are turned into strings with toString so the string-keyed getters can read them. If
        // two keys share the same string form, associate keeps the later value.
        val data = map.entries.associate { (k, v) -> k.toString() to v }
        // unitPricePaise is read straight as a Number, so a missing value stays null rather than
        // becoming a number as getLong's result always does. An Int or a Double stored there is
        // converted with toLong.
        val items = getMapList("items", data).mapTo(ArrayList()) { item ->
            RemoteTableItem(
                productId = getStringOrEmpty("productId", item),
                productName = getStringOrEmpty("productName", item),
                unitPrice = getDouble("unitPrice", item),
                unitPricePaise = (item["unitPricePaise"] as? Number)?.toLong(),
                quantity = getDouble("quantity", item),
                measurementUnit = getString("measurementUnit", item),
                variantId = getString("variantId", item),
                variantName = getString("variantName", item),
                imagePath = getString("imagePath", item),
            )
        }
        // The stored tableName wins over the parameter, which is used only when getString gives
        // null. itemCount falls back to the number of parsed items: three items and no itemCount
        // field give 3.
        return RemoteTableOrder(
            tableName = getString("tableName", data) ?: tableName,
            status = getString("status", data) ?: "OCCUPIED",
            totalAmount = getDouble("totalAmount", data),
            totalAmountPaise = (data["totalAmountPaise"] as? Number)?.toLong(),
            itemCount = (data["itemCount"] as? Number)?.toInt() ?: items.size,
            items = items,
            deviceId = getStringOrEmpty("deviceId", data),
            customerId = getString("customerId", data),
            discountAmount = getDouble("discountAmount", data),
            deliveryCharge = getDouble("deliveryCharge", data),
            packingCharge = getDouble("packingCharge", data),
            note = getString("note", data),
            updatedAt = getLong("updatedAt", data),
        )
    }
}
