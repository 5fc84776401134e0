/*
 * Room row for one notification in a shop, carrying category, priority, text, an optional
 * navigation route and a read flag.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey val id: String,
    val shopId: String,
    val category: String,
    val priority: String,
    val title: String,
    val message: String,
    val actionRoute: String?,
    val createdAt: Long,
    val isRead: Boolean
)
