/*
 * Room row for one amount posted to a customer's account in a shop, where saleId is null when no
 * sale is linked.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "customer_ledger_entries")
data class CustomerLedgerEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val customerId: String,
    val saleId: String?,
    val amount: Double,
    val entryType: String,
    val note: String,
    val createdAt: Long,
    val syncStatus: String
)
