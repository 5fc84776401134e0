/*
 * Room entity for one row of the `products` table: identity, prices (each as a Double and as an
 * optional Long in paise), stock, unit, catalogue fields, variant and modifier data, and sync state.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val name: String,
    val sku: String,
    val barcode: String,
    val price: Double,
    val pricePaise: Long? = null,
    val purchasePrice: Double = 0.0,
    val purchasePricePaise: Long? = null,
    val stockQuantity: Double,
    val measurementUnit: String,
    val imagePath: String,
    val category: String = "",
    val brand: String = "",
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val syncStatus: String,
    val parentId: String? = null,
    val hasVariants: Boolean = false,
    val variantAxes: String = "",
    val variantValues: String = "",
    val variantsJson: String? = null,
    val modifiersJson: String? = null,
    val imageUrl: String? = null,
    val itemType: String = "RETAIL"
) {
    /** Stock is counted for retail items; other item types (such as made-to-order) are not. */
    val isStockEnabled: Boolean get() = itemType == "RETAIL"

    /** No product may be sold below zero stock. */
    val allowNegativeStock: Boolean get() = false
}
