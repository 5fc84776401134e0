/*
 * Connects a second, separate Room database that holds only the master_products table to its
 * single DAO, using the same setup as the main database. The MasterProductDao is built lazily once
 * and then shared. The same SchemaCallback type serves as the open delegate, and neither
 * auto-migrations nor converters are declared.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
import app.data.dao.MasterProductDao_Impl
import app.database.SchemaCallback
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MasterCatalogDatabase_Impl : MasterCatalogDatabase() {
  private val _masterProductDao: Lazy<MasterProductDao> = lazy {
    MasterProductDao_Impl(this)
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val migrations: MutableList<Migration> = mutableListOf()
    return migrations
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _helper: RoomOpenDelegate = SchemaCallback(this)
    return _helper
  }

  /**
   * No shadow tables or views exist here, so only writes to master_products notify observers of
   * this database.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "master_products")
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  /**
   * The single DAO needs no type converters, so its list is empty.
   */
  public override fun getRequiredTypeConverterClasses(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _daoConverterTypeMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = linkedMapOf()
    _daoConverterTypeMap.put(MasterProductDao::class, emptyList())
    return _daoConverterTypeMap
  }

  public override fun masterProductDao(): MasterProductDao = _masterProductDao.value
}
