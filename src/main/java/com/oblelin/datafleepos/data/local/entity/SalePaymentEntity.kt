/*
 * Room entity for one payment toward a sale in `sale_payments`. Several rows may share a `saleId`,
 * since only `id` is the key.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sale_payments")
data class SalePaymentEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val saleId: String,
    val method: String,
    val amount: Double,
    val amountPaise: Long?,
    val createdAt: Long,
    val syncStatus: String,
)
