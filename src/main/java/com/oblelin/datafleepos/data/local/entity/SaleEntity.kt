/*
 * Room entity for one row of the `sales` table, holding a sale's identifiers, money totals,
 * payment, order and sync fields. Every property is a `val`, so a change is made by building a new
 * instance, for example with `copy`.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each money amount is stored twice, as a Double and as a nullable Long in paise, so a row can
 * carry the Double without its paise value. Only `id` is the primary key, so this declaration does
 * not make `clientSaleId` unique.
 */
@Entity(tableName = "sales")
data class SaleEntity(
    @PrimaryKey val id: String,
    val clientSaleId: String,
    val shopId: String,
    val receiptNumber: String,
    val subtotal: Double,
    val subtotalPaise: Long?,
    val taxAmount: Double,
    val taxAmountPaise: Long?,
    val discountAmount: Double,
    val discountAmountPaise: Long?,
    val deliveryChargeAmount: Double,
    val deliveryChargeAmountPaise: Long?,
    val packingChargeAmount: Double,
    val packingChargeAmountPaise: Long?,
    val totalAmount: Double,
    val totalAmountPaise: Long?,
    val paymentMode: String,
    val customerId: String?,
    val paymentStatus: String,
    val cashierId: String,
    val createdAt: Long,
    val syncStatus: String,
    val note: String?,
    val orderType: String,
    val tableId: String?,
    val kitchenTicketId: String?,
    val terminalType: String,
    val status: String,
    val cashReceivedAmount: Double?,
    val changeReturnedAmount: Double?,
    val billedByStaffName: String?
)
