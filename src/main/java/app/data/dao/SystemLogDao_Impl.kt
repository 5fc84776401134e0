/*
 * Implements SystemLogDao in the style of the other DAOs. Room's generated implementation was not
 * part of the recovered sources; the statements are those of EntityInsertAdapter (system_logs),
 * SyncQueueCleanup kind 1 and ShopDataQuery kind 25.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.oblelin.datafleepos.data.local.db.dao.SystemLogDao
import com.oblelin.datafleepos.data.local.entity.SystemLogEntity

class SystemLogDao_Impl(val db: RoomDatabase) : SystemLogDao {
    val adapter = EntityInsertAdapter(21)

    override suspend fun insert(log: SystemLogEntity) {
        performSuspending(db, false, true, { connection: SQLiteConnection -> adapter.insert(connection, log) })
    }

    override suspend fun deleteOlderThan(cutoff: Long): Int =
        performSuspending(db, false, true, SyncQueueCleanup(cutoff, 1)) as Int

    /** VACUUM cannot run inside a transaction, so this one write runs outside of one. */
    override suspend fun vacuum() {
        performSuspending(db, false, false) { connection ->
            connection.prepare("VACUUM").use { it.step() }
        }
    }

    override suspend fun getRecent(shopId: String): List<SystemLogEntity> =
        performSuspending(db, true, false, ShopDataQuery(shopId, 25)) as List<SystemLogEntity>
}
