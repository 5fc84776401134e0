/*
 * Stores print jobs by wrapping each call in a small query or insert object and passing it, with
 * the database, to a shared runner. Reads pass the flags true, false and writes pass false, true.
 * observePrintJobs instead returns a stream built from the print_jobs table name and a query.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection



import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending

import com.oblelin.datafleepos.data.local.db.dao.PrintJobDao
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity

class PrintJobDao_Impl(val db: RoomDatabase) : PrintJobDao {
    val insertionAdapter = EntityInsertAdapter(8)

    /**
     * Delete print job.
     */
    override suspend fun deletePrintJobsForShop(shopId: String) {
        val query = ShopDataQuery2(shopId, 3)
        performSuspending(db, false, true, query)
    }

    /**
     * Find print job.
     */
    override suspend fun findPrintJob(id: String): PrintJobEntity? {
        val query = ShopDataQuery2(id, 4)
        return performSuspending(db, true, false, query) as PrintJobEntity?
    }

    /**
     * Observe print jobs.
     */
    override fun observePrintJobs(shopId: String, status: String?): Flow<List<PrintJobEntity>> {
        val tables = arrayOf("print_jobs")
        // status may be null, and both values go into the query object as they are.
        val query = ShopQueries(shopId, status, 11)
        return createFlow(db, false, tables, query) as Flow<List<PrintJobEntity>>
    }

    /**
     * Count print jobs.
     */
    override suspend fun countPrintJobs(shopId: String): Int {
        val query = ShopDataQuery2(shopId, 5)
        return performSuspending(db, true, false, query) as Int
    }

    /**
     * Insert print job.
     */
    override suspend fun insertPrintJob(job: PrintJobEntity) {
        // The DAO itself goes to InsertAction together with the job.
        val action = { connection: SQLiteConnection -> insertionAdapter.insert(connection, job) }
        performSuspending(db, false, true, action)
    }
}
