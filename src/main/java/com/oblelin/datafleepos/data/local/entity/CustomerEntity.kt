/*
 * Stores a shop's customer. The unique (shopId, phone) index allows one phone number per shop, so
 * inserting a second customer with the same phone in that shop conflicts. The same phone may still
 * appear under another shop.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "customers",
    indices = [Index("shopId"), Index("phone"), Index(value = ["shopId", "phone"], unique = true)],
)
data class CustomerEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val name: String,
    val phone: String,
    val gstNumber: String = "",
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val syncStatus: String,
)
