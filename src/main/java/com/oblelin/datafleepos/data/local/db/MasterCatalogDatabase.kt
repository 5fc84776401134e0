/*
 * A second Room database (master_catalog.db, copied from the app's assets when first created)
 * that holds the shared master product catalogue.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao

abstract class MasterCatalogDatabase : RoomDatabase() {
    abstract fun masterProductDao(): MasterProductDao

    override fun clearAllTables() {
        performClear(false, "master_products")
    }

    /** Called by the open delegate when a connection opens, so observed tables get tracked. */
    fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }
}
