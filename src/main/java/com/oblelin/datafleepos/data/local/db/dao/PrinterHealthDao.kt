/*
 * Data access for the printer_health table (one row per shop).
 * Members are those its implementation (PrinterHealthDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import kotlinx.coroutines.flow.Flow

interface PrinterHealthDao {
    fun observePrinterHealth(shopId: String): Flow<PrinterHealthEntity?>
    suspend fun getPrinterHealth(shopId: String): PrinterHealthEntity?
    suspend fun insertPrinterHealth(health: PrinterHealthEntity)
}
