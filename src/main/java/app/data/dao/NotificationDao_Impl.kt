/*
 * Implements NotificationDao in the style of the other DAOs: each call hands a query or insert
 * object to Room's runner, reads with the flags true, false and writes with false, true. Room's
 * generated implementation was not part of the recovered sources; the statements are those of the
 * shared query objects (ShopDataQuery2, ShopQuery, SalesQuery) and of EntityInsertAdapter kind 7.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import kotlinx.coroutines.flow.Flow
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

    override fun observeForShop(shopId: String): Flow<List<NotificationEntity>> =
        createFlow(db, false, arrayOf("notifications")) { connection: SQLiteConnection ->
            connection.prepare("SELECT * FROM notifications WHERE shopId = ? ORDER BY createdAt DESC").use { statement ->
                statement.bindText(1, shopId)
                val id = getColumnIndexOrThrow(statement, "id")
                val shop = getColumnIndexOrThrow(statement, "shopId")
                val category = getColumnIndexOrThrow(statement, "category")
                val priority = getColumnIndexOrThrow(statement, "priority")
                val title = getColumnIndexOrThrow(statement, "title")
                val message = getColumnIndexOrThrow(statement, "message")
                val route = getColumnIndexOrThrow(statement, "actionRoute")
                val createdAt = getColumnIndexOrThrow(statement, "createdAt")
                val isRead = getColumnIndexOrThrow(statement, "isRead")
                val rows = mutableListOf<NotificationEntity>()
                while (statement.step()) {
                    rows.add(NotificationEntity(statement.getText(id), statement.getText(shop), statement.getText(category),
                        statement.getText(priority), statement.getText(title), statement.getText(message),
                        if (statement.isNull(route)) null else statement.getText(route), statement.getLong(createdAt),
                        statement.getLong(isRead) != 0L))
                }
                rows
            }
        }
}
