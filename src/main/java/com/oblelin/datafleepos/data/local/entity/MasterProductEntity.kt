/*
 * Room row in a shared product catalog keyed by barcode, so each barcode appears at most once, and
 * imageUrl may be null.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "master_product_catalog")
data class MasterProductEntity(
    @PrimaryKey val barcode: String,
    val name: String,
    val brand: String,
    val category: String,
    val measurementUnit: String,
    val mrp: Double,
    val imageUrl: String?
)
