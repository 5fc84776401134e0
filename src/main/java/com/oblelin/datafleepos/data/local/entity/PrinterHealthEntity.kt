/*
 * Room row holding the latest known printer state for a shop, and shopId as primary key allows at
 * most one row per shop.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastProbeAt and lastSuccessAt are nullable, so a row can exist before any probe or success time
 * is set.
 */
@Entity(tableName = "printer_health")
data class PrinterHealthEntity(
    @PrimaryKey val shopId: String,
    val printerConnectionType: String,
    val printerDisplayName: String,
    val lastKnownState: String,
    val lastMessage: String,
    val lastProbeAt: Long?,
    val lastSuccessAt: Long?,
    val activeShiftEnabled: Boolean,
    val hasPendingPrintJob: Boolean,
    val updatedAt: Long
)
