/*
 * Implements NotificationDao in the style of the other DAOs: each call hands a query or insert
 * object to Room's runner, reads with the flags true, false and writes with false, true. Room's
 * generated implementation was not part of the recovered sources; the statements are those of the
 * shared query objects (ShopDataQuery2, ShopQuery, SalesQuery) and of EntityInsertAdapter kind 7.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.entity.NotificationEntity

class NotificationDao_Impl(val db: RoomDatabase) : NotificationDao {
    val adapter = EntityInsertAdapter(7)

    override suspend fun upsert(notification: NotificationEntity) {
        performSuspending(db, false, true, { connection: SQLiteConnection -> adapter.insert(connection, notification) })
    }

    override suspend fun markRead(id: String) {
        performSuspending(db, false, true, ShopDataQuery2(id, 1))
    }

    /** ShopQuery's last branch looks a notification up by id. */
    override suspend fun findById(id: String): NotificationEntity? =
        performSuspending(db, true, false, ShopQuery(id, 29)) as NotificationEntity?

    override suspend fun deleteOlderThan(cutoff: Long, shopId: String): Int =
        performSuspending(db, false, true, SalesQuery(shopId, cutoff, 0)) as Int
}
