/*
 * Room entity for one row of the `system_logs` table: an app event with severity, subsystem,
 * message and JSON metadata. A logId of 0 lets SQLite assign the row id.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "system_logs")
data class SystemLogEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val logId: Long = 0,
    val shopId: String?,
    val eventType: String,
    val severity: String,
    val subsystem: String,
    val message: String,
    val metadataJson: String,
    val createdAt: Long
)
