/*
 * Implements MasterProductDao over the master catalogue database. Room's generated implementation
 * was not part of the recovered sources; the statements are those of EntityInsertAdapter kind 6,
 * ShopQuery kind 26, and a read of up to 60 catalogue rows.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity

class MasterProductDao_Impl(val db: RoomDatabase) : MasterProductDao {
    val adapter = EntityInsertAdapter(6)

    override suspend fun getAll(): List<MasterProductEntity> =
        performSuspending(db, true, false) { it.catalogPage() }

    override suspend fun findByBarcode(barcode: String): MasterProductEntity? =
        performSuspending(db, true, false, ShopQuery(barcode, 26)) as MasterProductEntity?

    override suspend fun upsert(product: MasterProductEntity) {
        performSuspending(db, false, true, { connection: SQLiteConnection -> adapter.insert(connection, product) })
    }

    override suspend fun getActiveMasterProducts(): List<MasterProductEntity> =
        performSuspending(db, true, false) { it.catalogPage() }
}

/** Up to 60 catalogue rows; with no ORDER BY, which rows come back is not fixed. */
private fun SQLiteConnection.catalogPage(): List<MasterProductEntity> =
    prepare("SELECT * FROM master_products LIMIT ?").use { statement ->
        statement.bindLong(1, 60L)
        val row = Row(statement)
        buildList { while (statement.step()) add(row.masterProduct()) }
    }
