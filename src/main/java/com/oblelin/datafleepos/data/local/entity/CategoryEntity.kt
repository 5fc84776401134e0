/*
 * Holds one shop's category with optional colour, icon and image paths plus a sortOrder. The
 * shopId and (shopId, name) indexes are not unique, so two categories in one shop may share a
 * name. New rows default to syncStatus LOCAL.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "categories", indices = [Index("shopId"), Index("shopId", "name")])
data class CategoryEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val name: String,
    val imageUrl: String? = null,
    val localImagePath: String? = null,
    val colorHex: String? = null,
    val iconName: String? = null,
    val sortOrder: Int,
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val syncStatus: String = "LOCAL",
)
