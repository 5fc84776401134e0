/*
 * Stores print jobs by wrapping each call in a small query or insert object and passing it, with
 * the database, to a shared runner. Reads pass the flags true, false and writes pass false, true.
 * observePrintJobs instead returns a stream built from the print_jobs table name and a query.
 */
package app.data.dao

import actions.InsertAction
import com.oblelin.datafleepos.data.local.db.dao.PrintJobDao
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity

class PrintJobDao_Impl(val db: n2.u_2) : PrintJobDao {
    val insertAdapter = DaoInsertAdapter(8)

    /**
     * Delete print job.
     */
    override suspend fun deletePrintJob(jobId: String) {
        val query = PrintQuery(jobId, 3)
        t2.h_2.o(db, query, false, true)
    }

    /**
     * Find print job.
     */
    override suspend fun findPrintJob(id: String): PrintJobEntity? {
        val query = PrintQuery(id, 4)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Observe print jobs.
     */
    override fun observePrintJobs(shopId: String, status: String?): p2.j<List<PrintJobEntity>> {
        val tables = arrayOf("print_jobs")
        // status may be null, and both values go into the query object as they are.
        val query = StringPairQuery(shopId, status, 11)
        return xf.b_2.s(db, false, tables, query)
    }

    /**
     * Count print jobs.
     */
    override suspend fun countPrintJobs(shopId: String): Int {
        val query = PrintQuery(shopId, 5)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Insert print job.
     */
    override suspend fun insertPrintJob(job: PrintJobEntity) {
        // The DAO itself goes to InsertAction together with the job.
        val action = InsertAction(13, this, job)
        t2.h_2.o(db, action, false, true)
    }
}
