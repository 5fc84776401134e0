/*
 * Room row for one queued print job, with its payload, target printer, status, attempt count and
 * last error.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The defaults give each new job a random UUID and stamp both times at construction, and copy()
 * keeps the existing timestamps unless new ones are passed.
 */
@Entity(tableName = "print_queue")
data class PrintJobEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val shopId: String,
    val saleId: String?,
    val jobType: String = "RECEIPT",
    val payload: String = "",
    val printerConnectionType: String,
    val printerDisplayName: String,
    val status: String,
    val attempts: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
