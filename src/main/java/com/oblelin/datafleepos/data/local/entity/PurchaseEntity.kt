/*
 * Room entity for one row of the `purchases` table: a stock purchase (inward) of one shop, with
 * its supplier, invoice, totals, payment and sync state.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchases")
data class PurchaseEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val purchaseNumber: String,
    val supplierName: String,
    val invoiceNumber: String?,
    val purchaseDate: Long,
    val totalAmount: Double,
    val totalAmountPaise: Long,
    val paymentStatus: String,
    val paymentMode: String,
    val itemCount: Int,
    val totalQuantity: Double,
    val notes: String,
    val createdAt: Long,
    val updatedAt: Long,
    val syncStatus: String = "PENDING"
)
