/*
 * The open delegate of both Room databases of the app: creates the schema of the current version
 * on a new file, keeps the full-text index of products in step through triggers, and starts the
 * database's table-change tracking when a connection opens. Room's generated delegate was not
 * part of the recovered sources; this one is written from the entities, the insert statements of
 * the DAOs and the schema the migrations build.
 */
package app.database

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase

/**
 * The master catalogue keeps one table at version 1; the app database is at version 63, the end of
 * SchemaMigrations.MIGRATIONS.
 */
class SchemaCallback(private val database: RoomDatabase) : RoomOpenDelegate(
    if (database is MasterCatalogDatabase) 1 else 63,
    if (database is MasterCatalogDatabase) MASTER_HASH else APP_HASH,
    if (database is MasterCatalogDatabase) MASTER_HASH else APP_HASH,
) {
    /**
     * Computed once from the constructor argument with the same type test the superclass arguments
     * use, so the version, the hashes and every hook below always agree on which of the two
     * schemas this delegate serves.
     */
    private val isMaster = database is MasterCatalogDatabase

    /**
     * Runs on a new file only. Every statement uses IF NOT EXISTS, so running it over tables that
     * already exist leaves them and their rows as they are.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // APP_TABLES creates products before products_fts, so the full-text table's content source
        // already exists when the virtual table is declared.
        for (sql in if (isMaster) MASTER_TABLES else APP_TABLES) connection.execSQL(sql)
        // The triggers run after all the tables because SQLite refuses CREATE TRIGGER ON a table
        // that does not exist yet. The master catalogue has no full-text table, so it gets no
        // triggers.
        if (!isMaster) for (sql in FTS_TRIGGERS) connection.execSQL(sql)
    }

    /**
     * Drops by name rather than by reading the schema, so only tables listed here are removed. IF
     * EXISTS lets a partly built file be cleared without an error.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        // The master list is written inline and holds the one table MASTER_TABLES creates. The app
        // list is APP_TABLE_NAMES, which names the same 22 tables as APP_TABLES, products_fts
        // included.
        val tables = if (isMaster) listOf("master_products") else APP_TABLE_NAMES
        // SQLite also removes the triggers and indexes attached to a dropped table. Dropping
        // products therefore clears the four full-text triggers, and dropping categories clears
        // index_categories_shopId_name.
        for (table in tables) connection.execSQL("DROP TABLE IF EXISTS `$table`")
    }

    /**
     * No rows are seeded on a new file. The empty tables from createAllTables are the whole
     * starting state.
     */
    override fun onCreate(connection: SQLiteConnection) {}

    /**
     * Called each time a connection opens, including after migrations. The table-change tracker
     * must start here, or observers of either database would not hear about writes.
     */
    override fun onOpen(connection: SQLiteConnection) {
        // Branches on the runtime type of the database passed in. A RoomDatabase of any other type
        // matches neither branch, and the open goes on without a tracker being started.
        when (database) {
            is AppDatabase -> database.initInvalidationTracker(connection)
            is MasterCatalogDatabase -> database.initInvalidationTracker(connection)
        }
    }

    /**
     * Runs before any migration step on the app database. Removing the content-sync triggers first
     * keeps migration statements that rewrite or copy products rows from also writing into
     * products_fts while the schema is changing.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        // The master catalogue never had the triggers, so it has nothing to drop.
        if (!isMaster) dropFtsSyncTriggers(connection)
    }

    /**
     * Pairs with onPreMigrate. The triggers dropped before migrating are created again here, so
     * whatever version a file started at, it ends with the same four triggers a new file gets.
     */
    override fun onPostMigrate(connection: SQLiteConnection) {
        // IF NOT EXISTS in each trigger makes this a no-op for triggers that a migration step has
        // already created.
        if (!isMaster) for (sql in FTS_TRIGGERS) connection.execSQL(sql)
    }

    /**
     * Returns a passing result with no message and never reads the connection. Room therefore
     * raises no schema mismatch on open, whatever tables the file actually holds.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)

    /**
     * The constants and lists here are shared by both kinds of database. Only isMaster decides
     * which set a given instance uses.
     */
    companion object {
        // Passed as both the identity hash and the legacy hash of the app database. Room records
        // the identity hash in the file and compares it on later opens, so this string must stay
        // the same for existing files to keep opening.
        private const val APP_HASH = "retail_pos_schema_63"
        // Used the same way for the master catalogue, as both the identity hash and the legacy
        // hash of its one-table schema.
        private const val MASTER_HASH = "master_catalog_schema_1"

        // Each money column is stored twice: as a REAL amount and as an INTEGER Paise twin, which
        // is nullable on most tables but NOT NULL on purchases and purchase_items. products_fts is
        // declared with content=products, so it keeps no copy of the text. Its docid matches the
        // implicit rowid of products, because the TEXT primary key there is not a rowid alias. The
        // unique index on categories rejects a second category with the same name in the same
        // shop, while the same name in two shops is allowed.
        val APP_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `cash_shifts` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `openedAt` INTEGER NOT NULL, `openingFloat` REAL NOT NULL, `openingFloatPaise` INTEGER, `closedAt` INTEGER, `cashSales` REAL, `cashExpenses` REAL, `expectedCash` REAL, `countedCash` REAL, `countedCashPaise` INTEGER, `status` TEXT NOT NULL, `cashierId` TEXT NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `name` TEXT NOT NULL, `imageUrl` TEXT, `localImagePath` TEXT, `colorHex` TEXT, `iconName` TEXT, `sortOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `gstNumber` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `customer_ledger_entries` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `saleId` TEXT, `amount` REAL NOT NULL, `entryType` TEXT NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `amount` REAL NOT NULL, `amountPaise` INTEGER, `category` TEXT NOT NULL, `paymentSource` TEXT NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `purchaseId` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `category` TEXT NOT NULL, `priority` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `actionRoute` TEXT, `createdAt` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `print_jobs` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `saleId` TEXT, `jobType` TEXT NOT NULL, `payload` TEXT NOT NULL, `printerConnectionType` TEXT NOT NULL, `printerDisplayName` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `printer_health` (`shopId` TEXT NOT NULL, `printerConnectionType` TEXT NOT NULL, `printerDisplayName` TEXT NOT NULL, `lastKnownState` TEXT NOT NULL, `lastMessage` TEXT NOT NULL, `lastProbeAt` INTEGER, `lastSuccessAt` INTEGER, `activeShiftEnabled` INTEGER NOT NULL, `hasPendingPrintJob` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`shopId`))",
            "CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `name` TEXT NOT NULL, `sku` TEXT NOT NULL, `barcode` TEXT NOT NULL, `price` REAL NOT NULL, `pricePaise` INTEGER, `purchasePrice` REAL NOT NULL, `purchasePricePaise` INTEGER, `stockQuantity` REAL NOT NULL, `measurementUnit` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `category` TEXT NOT NULL, `brand` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `parentId` TEXT, `hasVariants` INTEGER NOT NULL, `variantAxes` TEXT NOT NULL, `variantValues` TEXT NOT NULL, `variantsJson` TEXT, `modifiersJson` TEXT, `imageUrl` TEXT, `itemType` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `purchaseNumber` TEXT NOT NULL, `supplierName` TEXT NOT NULL, `invoiceNumber` TEXT, `purchaseDate` INTEGER NOT NULL, `totalAmount` REAL NOT NULL, `totalAmountPaise` INTEGER NOT NULL, `paymentStatus` TEXT NOT NULL, `paymentMode` TEXT NOT NULL, `itemCount` INTEGER NOT NULL, `totalQuantity` REAL NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `purchase_items` (`id` TEXT NOT NULL, `purchaseId` TEXT NOT NULL, `shopId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `barcode` TEXT, `quantity` REAL NOT NULL, `unitCost` REAL NOT NULL, `unitCostPaise` INTEGER NOT NULL, `totalCost` REAL NOT NULL, `totalCostPaise` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `sales` (`id` TEXT NOT NULL, `clientSaleId` TEXT NOT NULL, `shopId` TEXT NOT NULL, `receiptNumber` TEXT NOT NULL, `subtotal` REAL NOT NULL, `subtotalPaise` INTEGER, `taxAmount` REAL NOT NULL, `taxAmountPaise` INTEGER, `discountAmount` REAL NOT NULL, `discountAmountPaise` INTEGER, `deliveryChargeAmount` REAL NOT NULL, `deliveryChargeAmountPaise` INTEGER, `packingChargeAmount` REAL NOT NULL, `packingChargeAmountPaise` INTEGER, `totalAmount` REAL NOT NULL, `totalAmountPaise` INTEGER, `paymentMode` TEXT NOT NULL, `customerId` TEXT, `paymentStatus` TEXT NOT NULL, `cashierId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `note` TEXT, `orderType` TEXT NOT NULL, `tableId` TEXT, `kitchenTicketId` TEXT, `terminalType` TEXT NOT NULL, `status` TEXT NOT NULL, `cashReceivedAmount` REAL, `changeReturnedAmount` REAL, `billedByStaffName` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `sale_items` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `quantity` REAL NOT NULL, `measurementUnit` TEXT NOT NULL, `unitPrice` REAL NOT NULL, `unitPricePaise` INTEGER, `lineTotal` REAL NOT NULL, `lineTotalPaise` INTEGER, `variantId` TEXT, `variantName` TEXT, `modifiersJson` TEXT, `unitCost` REAL NOT NULL, `unitCostPaise` INTEGER, `itemStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `sale_payments` (`id` TEXT NOT NULL, `shopId` TEXT NOT NULL, `saleId` TEXT NOT NULL, `method` TEXT NOT NULL, `amount` REAL NOT NULL, `amountPaise` INTEGER, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `settings` (`shopId` TEXT NOT NULL, `id` TEXT NOT NULL, `shopName` TEXT NOT NULL, `ownerName` TEXT NOT NULL, `contactPhone` TEXT NOT NULL, `contactEmail` TEXT NOT NULL, `city` TEXT NOT NULL, `country` TEXT NOT NULL, `streetAddress` TEXT NOT NULL, `state` TEXT NOT NULL, `postalCode` TEXT NOT NULL, `tagline` TEXT NOT NULL, `printPhoneEnabled` INTEGER NOT NULL, `printEmailEnabled` INTEGER NOT NULL, `printAddressEnabled` INTEGER NOT NULL, `printTaxIdEnabled` INTEGER NOT NULL, `printTaglineEnabled` INTEGER NOT NULL, `businessLicenseNumber` TEXT NOT NULL, `printBusinessLicenseEnabled` INTEGER NOT NULL, `printPaymentModeEnabled` INTEGER NOT NULL, `printTotalItemsEnabled` INTEGER NOT NULL, `printCustomerNameEnabled` INTEGER NOT NULL, `taxId` TEXT NOT NULL, `taxType` TEXT NOT NULL, `appLanguageCode` TEXT NOT NULL, `currencyCode` TEXT NOT NULL, `taxEnabled` INTEGER NOT NULL, `taxRatePercent` REAL NOT NULL, `globalDiscountEnabled` INTEGER NOT NULL, `globalDiscountPercent` REAL NOT NULL, `receiptFooter` TEXT NOT NULL, `logoImagePath` TEXT NOT NULL, `printLogoEnabled` INTEGER NOT NULL, `printShopNameWithLogo` INTEGER NOT NULL, `merchantPaymentDisplayName` TEXT NOT NULL, `merchantPaymentQrContent` TEXT NOT NULL, `printerConnectionType` TEXT NOT NULL, `printerPaperWidthMm` INTEGER NOT NULL, `printerDisplayName` TEXT NOT NULL, `bluetoothPrinterAddress` TEXT, `usbVendorId` INTEGER, `usbProductId` INTEGER, `paymentSuccessAudioMode` TEXT NOT NULL, `printerActiveShiftEnabled` INTEGER NOT NULL, `autoBackupEnabled` INTEGER NOT NULL, `telemetryConsentGiven` INTEGER NOT NULL, `invoiceTemplate` TEXT NOT NULL, `printPaymentQrEnabled` INTEGER NOT NULL, `taxInclusive` INTEGER NOT NULL, `staffModeEnabled` INTEGER NOT NULL, `staffPin` TEXT, `hasCompletedSetup` INTEGER NOT NULL, `businessType` TEXT NOT NULL, `orderMode` TEXT NOT NULL, `kioskQrPaymentEnabled` INTEGER NOT NULL, `qrMenuOrderingEnabled` INTEGER NOT NULL, `deliveryChargesEnabled` INTEGER NOT NULL, `deliveryChargeAmount` REAL NOT NULL, `packingChargesEnabled` INTEGER NOT NULL, `packingChargeAmount` REAL NOT NULL, `cashPaymentEnabled` INTEGER NOT NULL, `upiPaymentEnabled` INTEGER NOT NULL, `payLaterEnabled` INTEGER NOT NULL, `autoPrintReceiptEnabled` INTEGER NOT NULL, `useSeparateKitchenPrinter` INTEGER NOT NULL, `kitchenPrinterConnectionType` TEXT NOT NULL, `kitchenPrinterDisplayName` TEXT NOT NULL, `kitchenBluetoothPrinterAddress` TEXT, `kitchenUsbVendorId` INTEGER, `kitchenUsbProductId` INTEGER, `kitchenNetworkIp` TEXT, `kitchenNetworkPort` INTEGER NOT NULL, `kitchenPaperWidthMm` INTEGER NOT NULL, `staffMembersJson` TEXT NOT NULL, `printBilledByEnabled` INTEGER NOT NULL, `defaultStaffName` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `lastSyncAt` INTEGER, PRIMARY KEY(`shopId`))",
            "CREATE TABLE IF NOT EXISTS `stock_movements` (`id` TEXT NOT NULL, `clientMovementId` TEXT NOT NULL, `shopId` TEXT NOT NULL, `productId` TEXT NOT NULL, `saleId` TEXT, `quantityDelta` REAL NOT NULL, `movementType` TEXT NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `sync_queue` (`id` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `operation` TEXT NOT NULL, `shopId` TEXT NOT NULL, `idempotencyKey` TEXT NOT NULL, `status` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `errorMessage` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `lastAttemptAt` INTEGER, `syncedAt` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `system_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shopId` TEXT, `eventType` TEXT NOT NULL, `severity` TEXT NOT NULL, `subsystem` TEXT NOT NULL, `message` TEXT NOT NULL, `metadataJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `modifier_groups` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `name` TEXT NOT NULL, `isRequired` INTEGER NOT NULL DEFAULT 0, `minSelections` INTEGER NOT NULL DEFAULT 0, `maxSelections` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `modifiers` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL, `isAvailable` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `sale_item_modifiers` (`id` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `modifierId` TEXT NOT NULL, `modifierName` TEXT NOT NULL, `price` REAL NOT NULL, PRIMARY KEY(`id`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_shopId_name` ON `categories` (`shopId`, `name`)",
            "CREATE VIRTUAL TABLE IF NOT EXISTS `products_fts` USING FTS4(`name`, `sku`, `barcode`, content=`products`)",
        )

        // Must name every table that APP_TABLES creates, since dropAllTables removes only what
        // appears here. A table added to APP_TABLES but left off this list would survive a drop
        // and keep its old rows.
        val APP_TABLE_NAMES = listOf(
            "products", "sales", "sale_items", "stock_movements", "settings", "sync_queue", "customers",
            "customer_ledger_entries", "print_jobs", "printer_health", "system_logs", "products_fts",
            "modifiers", "modifier_groups", "sale_item_modifiers", "notifications", "expenses",
            "sale_payments", "cash_shifts", "categories", "purchases", "purchase_items",
        )

        /** The same triggers that the full-text migration step creates. */
        val FTS_TRIGGERS = listOf(
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_UPDATE BEFORE UPDATE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_DELETE BEFORE DELETE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_UPDATE AFTER UPDATE ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_INSERT AFTER INSERT ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END",
        )

        // Keyed by barcode, so the catalogue holds at most one row per barcode. Its column is
        // spelled measurement_unit, unlike measurementUnit on products. imageUrl is its only
        // nullable column.
        val MASTER_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `master_products` (`barcode` TEXT NOT NULL, `name` TEXT NOT NULL, `brand` TEXT NOT NULL, `category` TEXT NOT NULL, `measurement_unit` TEXT NOT NULL, `mrp` REAL NOT NULL, `imageUrl` TEXT, PRIMARY KEY(`barcode`))",
        )
    }
}
