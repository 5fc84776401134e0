/*
 * Holds one table's order for the remote store and flattens it, with its items, into a
 * string-keyed map for writing. toMap uses a stored paise amount when one is present. Otherwise it
 * derives the amount from the rupee value.
 */
package app.remote

data class RemoteTableOrder(
    val tableName: String,
    val status: String,
    val totalAmount: Double,
    val totalAmountPaise: Long?,
    val itemCount: Int,
    val items: ArrayList<RemoteTableItem>,
    val deviceId: String,
    val customerId: String?,
    val discountAmount: Double,
    val deliveryCharge: Double,
    val packingCharge: Double,
    val note: String?,
    val updatedAt: Long
) {
    /**
     * This shorter form sets status to OCCUPIED and leaves the paise total and note null, so toMap
     * always computes the paise total from totalAmount.
     */
    constructor(
        tableName: String,
        totalAmount: Double,
        itemCount: Int,
        items: ArrayList<RemoteTableItem>,
        deviceId: String,
        customerId: String?,
        discountAmount: Double,
        deliveryCharge: Double,
        packingCharge: Double,
        updatedAt: Long
    ) : this(
        tableName = tableName,
        status = "OCCUPIED",
        totalAmount = totalAmount,
        totalAmountPaise = null,
        itemCount = itemCount,
        items = items,
        deviceId = deviceId,
        customerId = customerId,
        discountAmount = discountAmount,
        deliveryCharge = deliveryCharge,
        packingCharge = packingCharge,
        note = null,
        updatedAt = updatedAt
    )

    fun toMap(): Map<String, Any?> {
        // rint rounds to the nearest whole paise. A product such as 19.99 * 100, which floating
        // point can give as just under 1999, still becomes 1999 and is not truncated to 1998.
        val paise = totalAmountPaise ?: (Math.rint(totalAmount * 100.0).toLong())
        val itemMaps = items.map { item ->
            val unitPaise = item.unitPricePaise ?: (Math.rint(item.unitPrice * 100.0).toLong())
            mapOf(
                "productId" to item.productId,
                "productName" to item.productName,
                "unitPrice" to item.unitPrice,
                "unitPricePaise" to unitPaise,
                "quantity" to item.quantity,
                "measurementUnit" to item.measurementUnit,
                "variantId" to item.variantId,
                "variantName" to item.variantName,
                "imagePath" to (item.imagePath ?: "")
            )
        }
        // Both totalAmount and totalAmountPaise are always written, so readers can use either one.
        return mapOf(
            "tableName" to tableName,
            "status" to status,
            "totalAmount" to totalAmount,
            "totalAmountPaise" to paise,
            "itemCount" to itemCount,
            "items" to itemMaps,
            "deviceId" to deviceId,
            "customerId" to customerId,
            "discountAmount" to discountAmount,
            "deliveryCharge" to deliveryCharge,
            "packingCharge" to packingCharge,
            "note" to note,
            "updatedAt" to updatedAt
        )
    }
}
