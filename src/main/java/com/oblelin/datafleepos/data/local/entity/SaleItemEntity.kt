/*
 * Room entity for one line of a sale in `sale_items`, linked to its sale only by the `saleId`
 * string, with no declared foreign key.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults let callers leave out variant and modifier data, and `itemStatus` is ACCEPTED unless
 * another value is given.
 */
@Entity(tableName = "sale_items")
data class SaleItemEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val saleId: String,
    val productId: String,
    val productName: String,
    val quantity: Double,
    val measurementUnit: String,
    val unitPrice: Double,
    val unitPricePaise: Long?,
    val lineTotal: Double,
    val lineTotalPaise: Long?,
    val variantId: String? = null,
    val variantName: String? = null,
    val modifiersJson: String? = null,
    val unitCost: Double,
    val unitCostPaise: Long?,
    val itemStatus: String = "ACCEPTED",
)
