/*
 * Room entity for one row of the `purchase_items` table: one product line of a purchase, with
 * quantity and unit and total cost (each as a Double and in paise).
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchase_items")
data class PurchaseItemEntity(
    @PrimaryKey val id: String,
    val purchaseId: String,
    val shopId: String,
    val productId: String,
    val productName: String,
    val barcode: String?,
    val quantity: Double,
    val unitCost: Double,
    val unitCostPaise: Long,
    val totalCost: Double,
    val totalCostPaise: Long,
    val createdAt: Long
)
