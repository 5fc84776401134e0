/*
 * Connects the app's Room database to its DAO implementations and to the table-change tracking
 * that observable queries rely on. Each DAO is created lazily on first request from its accessor
 * and then reused for the life of this database instance, so every caller shares one DAO per type.
 * Room asks for the open delegate, invalidation tracker, auto-migration list and converter map
 * while it builds the database, before any DAO is handed out. No auto-migrations are supplied, so
 * this class contributes nothing to schema upgrades; those have to be handled elsewhere.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.ModifierDao
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import com.oblelin.datafleepos.data.local.db.dao.PrintJobDao
import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemModifierDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.db.dao.SystemLogDao
import app.data.dao.CashShiftDao_Impl
import app.data.dao.CategoryDao_Impl
import app.data.dao.CustomerDao_Impl
import app.data.dao.CustomerLedgerDao_Impl
import app.data.dao.ExpenseDao_Impl
import app.data.dao.ModifierDao_Impl
import app.data.dao.NotificationDao_Impl
import app.data.dao.PrintJobDao_Impl
import app.data.dao.PrinterHealthDao_Impl
import app.data.dao.ProductDao_Impl
import app.data.dao.PurchaseDao_Impl
import app.data.dao.SaleDao_Impl
import app.data.dao.SaleItemDao_Impl
import app.data.dao.SaleItemModifierDao_Impl
import app.data.dao.SalePaymentDao_Impl
import app.data.dao.SettingsDao_Impl
import app.data.dao.StockMovementDao_Impl
import app.data.dao.SyncQueueDao_Impl
import app.data.dao.SystemLogDao_Impl
import app.database.SchemaCallback
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so if two threads ask for this DAO at the same moment
   * only one ProductDao_Impl is built. The same holds for every DAO field below, and each DAO
   * receives this database as its constructor argument.
   */
  private val _productDao: Lazy<ProductDao> = lazy {
    ProductDao_Impl(this)
  }

  private val _printJobDao: Lazy<PrintJobDao> = lazy {
    PrintJobDao_Impl(this)
  }

  private val _printerHealthDao: Lazy<PrinterHealthDao> = lazy {
    PrinterHealthDao_Impl(this)
  }

  private val _saleDao: Lazy<SaleDao> = lazy {
    SaleDao_Impl(this)
  }

  private val _saleItemDao: Lazy<SaleItemDao> = lazy {
    SaleItemDao_Impl(this)
  }

  private val _stockMovementDao: Lazy<StockMovementDao> = lazy {
    StockMovementDao_Impl(this)
  }

  private val _settingsDao: Lazy<SettingsDao> = lazy {
    SettingsDao_Impl(this)
  }

  private val _syncQueueDao: Lazy<SyncQueueDao> = lazy {
    SyncQueueDao_Impl(this)
  }

  private val _customerDao: Lazy<CustomerDao> = lazy {
    CustomerDao_Impl(this)
  }

  private val _customerLedgerDao: Lazy<CustomerLedgerDao> = lazy {
    CustomerLedgerDao_Impl(this)
  }

  private val _systemLogDao: Lazy<SystemLogDao> = lazy {
    SystemLogDao_Impl(this)
  }

  private val _modifierDao: Lazy<ModifierDao> = lazy {
    ModifierDao_Impl(this)
  }

  private val _saleItemModifierDao: Lazy<SaleItemModifierDao> = lazy {
    SaleItemModifierDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  private val _salePaymentDao: Lazy<SalePaymentDao> = lazy {
    SalePaymentDao_Impl(this)
  }

  private val _cashShiftDao: Lazy<CashShiftDao> = lazy {
    CashShiftDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _purchaseDao: Lazy<PurchaseDao> = lazy {
    PurchaseDao_Impl(this)
  }

  /**
   * Returns a new empty list, meaning no automatic migrations exist. The spec map argument is
   * ignored, which matches getRequiredAutoMigrationSpecClasses returning an empty set.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val migrations: MutableList<Migration> = mutableListOf()
    return migrations
  }

  /**
   * Room uses the returned delegate when the underlying file is opened, so table creation, schema
   * validation and version handling go through SchemaCallback rather than through this class.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _helper: RoomOpenDelegate = SchemaCallback(this)
    return _helper
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Maps the full-text table to its content table, so an observer registered on products_fts is
    // tracked through products. A write to products then invalidates queries that read
    // products_fts.
    _shadowTablesMap.put("products_fts", "products")
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the tables named here can be observed, and registering an observer for a table absent
    // from this list fails. A new entity's table therefore has to be added here. The view map is
    // empty, so no view-to-table dependencies are tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "sales",
        "sale_items", "stock_movements", "settings", "sync_queue", "customers",
        "customer_ledger_entries", "print_jobs", "printer_health", "system_logs", "products_fts",
        "modifiers", "modifier_groups", "sale_item_modifiers", "notifications", "expenses",
        "sale_payments", "cash_shifts", "categories", "purchases", "purchase_items")
  }

  /**
   * Empty because no auto-migration needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  /**
   * Lists, for each DAO, the type converter classes it needs. Every list is empty, so Room has no
   * converters to check or supply for these DAOs. The LinkedHashMap keeps the DAOs in the order
   * they were put.
   */
  public override fun getRequiredTypeConverterClasses(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _daoConverterTypeMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = linkedMapOf()
    _daoConverterTypeMap.put(ProductDao::class, emptyList())
    _daoConverterTypeMap.put(PrintJobDao::class, emptyList())
    _daoConverterTypeMap.put(PrinterHealthDao::class, emptyList())
    _daoConverterTypeMap.put(SaleDao::class, emptyList())
    _daoConverterTypeMap.put(SaleItemDao::class, emptyList())
    _daoConverterTypeMap.put(StockMovementDao::class, emptyList())
    _daoConverterTypeMap.put(SettingsDao::class, emptyList())
    _daoConverterTypeMap.put(SyncQueueDao::class, emptyList())
    _daoConverterTypeMap.put(CustomerDao::class, emptyList())
    _daoConverterTypeMap.put(CustomerLedgerDao::class,
        emptyList())
    _daoConverterTypeMap.put(SystemLogDao::class, emptyList())
    _daoConverterTypeMap.put(ModifierDao::class, emptyList())
    _daoConverterTypeMap.put(SaleItemModifierDao::class,
        emptyList())
    _daoConverterTypeMap.put(NotificationDao::class, emptyList())
    _daoConverterTypeMap.put(ExpenseDao::class, emptyList())
    _daoConverterTypeMap.put(SalePaymentDao::class, emptyList())
    _daoConverterTypeMap.put(CashShiftDao::class, emptyList())
    _daoConverterTypeMap.put(CategoryDao::class, emptyList())
    _daoConverterTypeMap.put(PurchaseDao::class, emptyList())
    return _daoConverterTypeMap
  }

  /**
   * Reading value runs the lazy block above on the first call and returns the cached instance on
   * every later call; every accessor below works the same way.
   */
  public override fun productDao(): ProductDao = _productDao.value

  public override fun printJobDao(): PrintJobDao = _printJobDao.value

  public override fun printerHealthDao(): PrinterHealthDao = _printerHealthDao.value

  public override fun saleDao(): SaleDao = _saleDao.value

  public override fun saleItemDao(): SaleItemDao = _saleItemDao.value

  public override fun stockMovementDao(): StockMovementDao = _stockMovementDao.value

  public override fun settingsDao(): SettingsDao = _settingsDao.value

  public override fun syncQueueDao(): SyncQueueDao = _syncQueueDao.value

  public override fun customerDao(): CustomerDao = _customerDao.value

  public override fun customerLedgerDao(): CustomerLedgerDao = _customerLedgerDao.value

  public override fun systemLogDao(): SystemLogDao = _systemLogDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun expenseDao(): ExpenseDao = _expenseDao.value

  public override fun salePaymentDao(): SalePaymentDao = _salePaymentDao.value

  public override fun cashShiftDao(): CashShiftDao = _cashShiftDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun purchaseDao(): PurchaseDao = _purchaseDao.value
}
