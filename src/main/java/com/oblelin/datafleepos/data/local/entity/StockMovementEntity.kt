/*
 * Room entity recording a signed quantity change for a product in `stock_movements`, tied to a
 * sale through the nullable `saleId`. A secondary constructor fills in the sync fields for new
 * local rows.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stock_movements")
data class StockMovementEntity(
    @PrimaryKey val id: String,
    val clientMovementId: String,
    val shopId: String,
    val productId: String,
    val saleId: String?,
    val quantityDelta: Double,
    val movementType: String,
    val reason: String,
    val createdAt: Long,
    val syncStatus: String,
) {
    /**
     * Reuses `id` as `clientMovementId` and sets `syncStatus` to PENDING. For example, id "m1"
     * gives clientMovementId "m1".
     */
    constructor(
        id: String,
        shopId: String,
        productId: String,
        saleId: String?,
        quantityDelta: Double,
        movementType: String,
        reason: String,
        createdAt: Long,
    ) : this(
        id = id,
        clientMovementId = id,
        shopId = shopId,
        productId = productId,
        saleId = saleId,
        quantityDelta = quantityDelta,
        movementType = movementType,
        reason = reason,
        createdAt = createdAt,
        syncStatus = "PENDING",
    )
}
