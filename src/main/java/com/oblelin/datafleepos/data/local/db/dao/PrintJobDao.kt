/*
 * Data access for the print_jobs queue.
 * Members are those its implementation (PrintJobDao_Impl) overrides, or, where Room's implementation was
 * missing, those its callers use.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import kotlinx.coroutines.flow.Flow

interface PrintJobDao {
    suspend fun deletePrintJobsForShop(shopId: String)
    suspend fun findPrintJob(id: String): PrintJobEntity?
    fun observePrintJobs(shopId: String, status: String?): Flow<List<PrintJobEntity>>
    /** Count of the shop's FAILED print jobs. */
    suspend fun countPrintJobs(shopId: String): Int
    suspend fun insertPrintJob(job: PrintJobEntity)
}
