/*
 * Runs one step of the app's Room schema upgrade, chosen by the version number rather than by the
 * from and to versions that Room sees. Most steps add columns through addColumnIfMissing or create
 * tables and indexes with IF NOT EXISTS. Some steps rewrite rows in sync_queue, and others rebuild
 * whole tables by copying them into a _new table, dropping the old one and renaming the new one.
 * Steps that rebuild tables turn SQLite foreign-key enforcement off first and back on when they
 * finish. Later steps repeat the same check-then-rebuild calls. Every statement goes through the
 * SupportSQLiteDatabase that Room passes to migrate.
 */
package app.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.database.SchemaMigrations.addColumnIfMissing
import app.database.SchemaMigrations.rebuildProducts
import app.database.SchemaMigrations.isModifierGroupsRequiredMismatch
import app.database.SchemaMigrations.rebuildModifierGroups
import app.database.SchemaMigrations.isModifiersAvailableMismatch
import app.database.SchemaMigrations.rebuildModifiers
import app.database.SchemaMigrations.saleItemsNeedRebuild
import app.database.SchemaMigrations.rebuildSaleItems
import app.database.SchemaMigrations.productsNeedRebuild

/**
 * Room uses only startVersion and endVersion to place this object in its upgrade path, while
 * version picks the body in migrate, and nothing here ties the two together. For example,
 * VersionedMigration(10, 11, 4) would run the notifications step during an upgrade that Room
 * records as 10 to 11. Each registered instance must therefore pair the right step number with its
 * range.
 */
class VersionedMigration(
    startVersion: Int,
    endVersion: Int,
    val version: Int
) : Migration(startVersion, endVersion) {
    /**
     * Chooses the branch from version alone and runs its statements in order. Any SQL error from
     * execSQL propagates out of migrate and fails the upgrade.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        when (version) {
            // Existing settings rows receive 0 for both flags, so both features start off for
            // every shop already stored.
            0 -> {
                // add kiosk QR payment and QR menu ordering flags to settings
                addColumnIfMissing(
                    db,
                    "settings",
                    "kioskQrPaymentEnabled",
                    "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db,
                    "settings",
                    "qrMenuOrderingEnabled",
                    "INTEGER NOT NULL DEFAULT 0"
                )
            }
            // Every sale stored before this step reads back as terminalType 'POS' and status
            // 'COMPLETED'. Later inserts that leave out these columns get the same values.
            1 -> {
                // restaurant order fields
                // These are no-ops if the columns already exist (addColumnIfMissing pattern)
                addColumnIfMissing(db, "sales", "terminalType", "TEXT NOT NULL DEFAULT 'POS'")
                addColumnIfMissing(db, "sales", "status", "TEXT NOT NULL DEFAULT 'COMPLETED'")
            }
            // Every existing row in products, sales, sale_items and settings gets syncStatus
            // 'PENDING', so right after this step no row in these tables carries any other sync
            // state.
            2 -> {
                // add syncStatus columns for sync metadata
                addColumnIfMissing(db, "products", "syncStatus", "TEXT NOT NULL DEFAULT 'PENDING'")
                addColumnIfMissing(db, "sales", "syncStatus", "TEXT NOT NULL DEFAULT 'PENDING'")
                addColumnIfMissing(db, "sale_items", "syncStatus", "TEXT NOT NULL DEFAULT 'PENDING'")
                addColumnIfMissing(db, "settings", "syncStatus", "TEXT NOT NULL DEFAULT 'PENDING'")
            }
            // migrate returns without touching db, and the instance still covers its version range
            // for Room.
            3 -> {
                // no schema changes in this step
            }
            // CREATE TABLE IF NOT EXISTS keeps any notifications table that already exists exactly
            // as it is, even if its columns differ from these. Running the step again therefore
            // never fails and never reshapes the table. New rows get isRead 0 unless the insert
            // sets it, and actionRoute is the only nullable column.
            4 -> {
                // add notifications table
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS notifications (
                        id TEXT NOT NULL PRIMARY KEY,
                        shopId TEXT NOT NULL,
                        category TEXT NOT NULL,
                        priority TEXT NOT NULL,
                        title TEXT NOT NULL,
                        message TEXT NOT NULL,
                        actionRoute TEXT,
                        createdAt INTEGER NOT NULL,
                        isRead INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
                // Indexes notifications by shopId, so lookups of one shop's notifications don't
                // scan the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_notifications_shopId ON notifications(shopId)")
            }
            // Each rebuild follows the same sequence: create the table under a _new name, copy
            // rows with matching column lists, DROP the old table, RENAME the new one into place,
            // then recreate its indexes. The indexes must be recreated because DROP TABLE removes
            // every index that belonged to the old table.
            5 -> {
                // rebuild products, sales, stock_movements, settings and sync_queue to the current schemas
                db.execSQL("PRAGMA foreign_keys=OFF;")
                // Foreign-key enforcement is turned off just above, so while it is off, dropping
                // and renaming tables that others refer to runs no foreign-key checks or cascades.
                // Products are rebuilt first, before sales.
                rebuildProducts(db)
                // Rebuild sales to match new columns
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `sales_new` (
                        `id` TEXT NOT NULL, `clientSaleId` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL, `receiptNumber` TEXT NOT NULL,
                        `subtotal` REAL NOT NULL, `subtotalPaise` INTEGER,
                        `taxAmount` REAL NOT NULL, `taxAmountPaise` INTEGER,
                        `discountAmount` REAL NOT NULL, `discountAmountPaise` INTEGER,
                        `totalAmount` REAL NOT NULL, `totalAmountPaise` INTEGER,
                        `paymentMode` TEXT NOT NULL, `customerId` TEXT,
                        `paymentStatus` TEXT NOT NULL, `cashierId` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL,
                        `note` TEXT,
                        `orderType` TEXT NOT NULL DEFAULT 'STANDARD',
                        `tableId` TEXT, `kitchenTicketId` TEXT,
                        `terminalType` TEXT NOT NULL DEFAULT 'POS',
                        `status` TEXT NOT NULL DEFAULT 'COMPLETED',
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent()
                )
                // Both column lists name the same columns in the same order, so values map by
                // position. The SELECT runs against the old sales table, so every listed column,
                // including orderType, tableId, kitchenTicketId, terminalType, status and the
                // Paise fields, must already exist there or the statement fails with "no such
                // column". Because the columns are named explicitly, a NULL is copied as NULL and
                // the new DEFAULTs are not applied, so a NULL in a NOT NULL column such as
                // syncStatus aborts the copy.
                db.execSQL(
                    """
                    INSERT INTO sales_new
                    (`id`, `clientSaleId`, `shopId`, `receiptNumber`, `subtotal`,
                     `subtotalPaise`, `taxAmount`, `taxAmountPaise`, `discountAmount`,
                     `discountAmountPaise`, `totalAmount`, `totalAmountPaise`,
                     `paymentMode`, `customerId`, `paymentStatus`, `cashierId`,
                     `createdAt`, `syncStatus`, `note`, `orderType`, `tableId`,
                     `kitchenTicketId`, `terminalType`, `status`)
                    SELECT `id`, `clientSaleId`, `shopId`, `receiptNumber`, `subtotal`,
                           `subtotalPaise`, `taxAmount`, `taxAmountPaise`, `discountAmount`,
                           `discountAmountPaise`, `totalAmount`, `totalAmountPaise`,
                           `paymentMode`, `customerId`, `paymentStatus`, `cashierId`,
                           `createdAt`, `syncStatus`, `note`, `orderType`, `tableId`,
                           `kitchenTicketId`, `terminalType`, `status`
                    FROM sales
                """.trimIndent()
                )
                // The old table has to be dropped after the copy and before the rename, because
                // the name sales is only free once the old table is gone.
                db.execSQL("DROP TABLE sales")
                db.execSQL("ALTER TABLE sales_new RENAME TO sales")
                // Recreates the createdAt and shopId indexes, which disappeared with the dropped
                // table. IF NOT EXISTS makes the call do nothing if an index of that name already
                // exists.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_createdAt` ON `sales` (`createdAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_shopId` ON `sales` (`shopId`)")
                // Rebuild stock_movements to match new columns
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `stock_movements_new` (
                        `id` TEXT NOT NULL, `clientMovementId` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL, `productId` TEXT NOT NULL,
                        `saleId` TEXT, `quantityDelta` REAL NOT NULL,
                        `movementType` TEXT NOT NULL, `reason` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent()
                )
                // The same positional copy as for sales. The old stock_movements table must
                // already have clientMovementId and every other listed column, and each NOT NULL
                // target column needs a non-null source value.
                db.execSQL(
                    """
                    INSERT INTO stock_movements_new
                    (`id`, `clientMovementId`, `shopId`, `productId`, `saleId`,
                     `quantityDelta`, `movementType`, `reason`, `createdAt`, `syncStatus`)
                    SELECT `id`, `clientMovementId`, `shopId`, `productId`, `saleId`,
                           `quantityDelta`, `movementType`, `reason`, `createdAt`, `syncStatus`
                    FROM stock_movements
                """.trimIndent()
                )
                // Same drop-then-rename order as for sales. The stock_movements_new name is gone
                // after the rename, so a later step can use it again.
                db.execSQL("DROP TABLE stock_movements")
                db.execSQL("ALTER TABLE stock_movements_new RENAME TO stock_movements")
                // stock_movements gets back only its shopId index.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movements_shopId` ON `stock_movements` (`shopId`)")
                // Rebuild settings to match new columns
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `settings_new` (
                        `shopId` TEXT NOT NULL, `id` TEXT NOT NULL,
                        `shopName` TEXT NOT NULL, `ownerName` TEXT NOT NULL,
                        `contactPhone` TEXT NOT NULL, `contactEmail` TEXT NOT NULL,
                        `city` TEXT NOT NULL, `country` TEXT NOT NULL,
                        `taxId` TEXT NOT NULL, `taxType` TEXT NOT NULL,
                        `appLanguageCode` TEXT NOT NULL, `currencyCode` TEXT NOT NULL,
                        `taxEnabled` INTEGER NOT NULL, `taxRatePercent` REAL NOT NULL,
                        `globalDiscountEnabled` INTEGER NOT NULL DEFAULT 0,
                        `globalDiscountPercent` REAL NOT NULL DEFAULT 0.0,
                        `receiptFooter` TEXT NOT NULL,
                        `logoImagePath` TEXT NOT NULL DEFAULT '',
                        `printLogoEnabled` INTEGER NOT NULL DEFAULT 0,
                        `merchantPaymentDisplayName` TEXT NOT NULL,
                        `merchantPaymentQrContent` TEXT NOT NULL,
                        `printerConnectionType` TEXT NOT NULL,
                        `printerPaperWidthMm` INTEGER NOT NULL,
                        `printerDisplayName` TEXT NOT NULL,
                        `bluetoothPrinterAddress` TEXT, `usbVendorId` INTEGER,
                        `usbProductId` INTEGER,
                        `paymentSuccessAudioMode` TEXT NOT NULL,
                        `printerActiveShiftEnabled` INTEGER NOT NULL,
                        `autoBackupEnabled` INTEGER NOT NULL,
                        `telemetryConsentGiven` INTEGER NOT NULL,
                        `invoiceTemplate` TEXT NOT NULL,
                        `printPaymentQrEnabled` INTEGER NOT NULL,
                        `taxInclusive` INTEGER NOT NULL DEFAULT 0,
                        `staffModeEnabled` INTEGER NOT NULL DEFAULT 0,
                        `staffPin` TEXT,
                        `hasCompletedSetup` INTEGER NOT NULL DEFAULT 0,
                        `businessType` TEXT NOT NULL DEFAULT '',
                        `orderMode` TEXT NOT NULL,
                        `kioskQrPaymentEnabled` INTEGER NOT NULL DEFAULT 0,
                        `qrMenuOrderingEnabled` INTEGER NOT NULL DEFAULT 0,
                        `updatedAt` INTEGER NOT NULL, `lastSyncAt` INTEGER,
                        PRIMARY KEY(`shopId`, `id`)
                    )
                """.trimIndent()
                )
                // The old settings table must already contain all forty-three listed columns,
                // including kioskQrPaymentEnabled and qrMenuOrderingEnabled, or the SELECT fails.
                // The new table's primary key is the pair (shopId, id), so two old rows with the
                // same pair would make this INSERT fail on the key constraint.
                db.execSQL(
                    """
                    INSERT INTO settings_new
                    (`shopId`, `id`, `shopName`, `ownerName`, `contactPhone`, `contactEmail`,
                     `city`, `country`, `taxId`, `taxType`, `appLanguageCode`, `currencyCode`,
                     `taxEnabled`, `taxRatePercent`, `globalDiscountEnabled`, `globalDiscountPercent`,
                     `receiptFooter`, `logoImagePath`, `printLogoEnabled`,
                     `merchantPaymentDisplayName`, `merchantPaymentQrContent`,
                     `printerConnectionType`, `printerPaperWidthMm`, `printerDisplayName`,
                     `bluetoothPrinterAddress`, `usbVendorId`, `usbProductId`,
                     `paymentSuccessAudioMode`, `printerActiveShiftEnabled`, `autoBackupEnabled`,
                     `telemetryConsentGiven`, `invoiceTemplate`, `printPaymentQrEnabled`,
                     `taxInclusive`, `staffModeEnabled`, `staffPin`, `hasCompletedSetup`,
                     `businessType`, `orderMode`, `kioskQrPaymentEnabled`, `qrMenuOrderingEnabled`,
                     `updatedAt`, `lastSyncAt`)
                    SELECT `shopId`, `id`, `shopName`, `ownerName`, `contactPhone`, `contactEmail`,
                           `city`, `country`, `taxId`, `taxType`, `appLanguageCode`, `currencyCode`,
                           `taxEnabled`, `taxRatePercent`, `globalDiscountEnabled`, `globalDiscountPercent`,
                           `receiptFooter`, `logoImagePath`, `printLogoEnabled`,
                           `merchantPaymentDisplayName`, `merchantPaymentQrContent`,
                           `printerConnectionType`, `printerPaperWidthMm`, `printerDisplayName`,
                           `bluetoothPrinterAddress`, `usbVendorId`, `usbProductId`,
                           `paymentSuccessAudioMode`, `printerActiveShiftEnabled`, `autoBackupEnabled`,
                           `telemetryConsentGiven`, `invoiceTemplate`, `printPaymentQrEnabled`,
                           `taxInclusive`, `staffModeEnabled`, `staffPin`, `hasCompletedSetup`,
                           `businessType`, `orderMode`, `kioskQrPaymentEnabled`, `qrMenuOrderingEnabled`,
                           `updatedAt`, `lastSyncAt`
                    FROM settings
                """.trimIndent()
                )
                // No index is recreated for settings; the composite primary key is its only key.
                db.execSQL("DROP TABLE settings")
                db.execSQL("ALTER TABLE settings_new RENAME TO settings")
                // Rebuild sync_queue with updated schema
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `sync_queue_new` (
                        `id` TEXT NOT NULL, `entityType` TEXT NOT NULL,
                        `entityId` TEXT NOT NULL, `operation` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL, `idempotencyKey` TEXT NOT NULL,
                        `status` TEXT NOT NULL, `retryCount` INTEGER NOT NULL,
                        `errorMessage` TEXT, `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL, `lastAttemptAt` INTEGER,
                        `syncedAt` INTEGER,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent()
                )
                // The old sync_queue must already have idempotencyKey, lastAttemptAt and syncedAt
                // along with the other listed columns. Rows copy across unchanged, keeping their
                // status and retryCount.
                db.execSQL(
                    """
                    INSERT INTO sync_queue_new
                    (`id`, `entityType`, `entityId`, `operation`, `shopId`,
                     `idempotencyKey`, `status`, `retryCount`, `errorMessage`,
                     `createdAt`, `updatedAt`, `lastAttemptAt`, `syncedAt`)
                    SELECT `id`, `entityType`, `entityId`, `operation`, `shopId`,
                           `idempotencyKey`, `status`, `retryCount`, `errorMessage`,
                           `createdAt`, `updatedAt`, `lastAttemptAt`, `syncedAt`
                    FROM sync_queue
                """.trimIndent()
                )
                db.execSQL("DROP TABLE sync_queue")
                db.execSQL("ALTER TABLE sync_queue_new RENAME TO sync_queue")
                // Recreates three sync_queue indexes. The (shopId, idempotencyKey) index is not
                // UNIQUE, so rows that share a key within one shop are still allowed.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_queue_shopId` ON `sync_queue` (`shopId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_queue_status` ON `sync_queue` (`status`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_queue_shopId_idempotencyKey` ON `sync_queue` (`shopId`, `idempotencyKey`)")
                // Each of these three rebuilds runs only when its check on db returns true. The
                // checks run after the four rebuilds above, and foreign-key enforcement is still
                // off while they run.
                if (isModifierGroupsRequiredMismatch(db)) rebuildModifierGroups(db)
                if (isModifiersAvailableMismatch(db)) rebuildModifiers(db)
                if (saleItemsNeedRebuild(db)) rebuildSaleItems(db)
                // Enforcement comes back on only after every copy and rebuild in this step has
                // finished.
                db.execSQL("PRAGMA foreign_keys=ON;")
            }
            // Uses the same off, check-and-rebuild, on bracket as the previous rebuild step, with
            // products added to the checks. Tables whose check returns false are left untouched.
            6 -> {
                // rebuild mismatched tables and add expenses table
                db.execSQL("PRAGMA foreign_keys=OFF;")
                // Rebuild modifier-related tables to match latest shared modifier schemas.
                if (isModifierGroupsRequiredMismatch(db)) rebuildModifierGroups(db)
                if (isModifiersAvailableMismatch(db)) rebuildModifiers(db)
                if (saleItemsNeedRebuild(db)) rebuildSaleItems(db)
                if (productsNeedRebuild(db)) rebuildProducts(db)
                // Creates the expenses table. amountPaise is nullable, but note is NOT NULL with
                // no default, so every insert into expenses must supply a note.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `expenses` (
                        `id` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL,
                        `amount` REAL NOT NULL,
                        `amountPaise` INTEGER,
                        `category` TEXT NOT NULL,
                        `paymentSource` TEXT NOT NULL,
                        `note` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `syncStatus` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                // The two indexes serve filtering by shop and ordering or ranging by creation
                // time.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_shopId` ON `expenses` (`shopId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_createdAt` ON `expenses` (`createdAt`)")
                db.execSQL("PRAGMA foreign_keys=ON;")
            }
            // Repeats the four guarded rebuilds before adding two new tables, so a database that
            // reaches this step without the earlier rebuilds is brought into shape first.
            7 -> {
                // add sales payment-journal and cash-shift tables.
                db.execSQL("PRAGMA foreign_keys=OFF;")
                if (isModifierGroupsRequiredMismatch(db)) rebuildModifierGroups(db)
                if (isModifiersAvailableMismatch(db)) rebuildModifiers(db)
                if (saleItemsNeedRebuild(db)) rebuildSaleItems(db)
                if (productsNeedRebuild(db)) rebuildProducts(db)

                // sale_payments has its own primary key and a plain saleId column with no declared
                // foreign key, so several payment rows can point at one sale. SQLite does not
                // enforce that the sale exists.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `sale_payments` (
                        `id` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL,
                        `saleId` TEXT NOT NULL,
                        `method` TEXT NOT NULL,
                        `amount` REAL NOT NULL,
                        `amountPaise` INTEGER,
                        `createdAt` INTEGER NOT NULL,
                        `syncStatus` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_payments_shopId` ON `sale_payments` (`shopId`)")
                // Indexes saleId, so fetching every payment row for one sale uses an index lookup
                // instead of a scan.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_payments_saleId` ON `sale_payments` (`saleId`)")

                // In cash_shifts, only the opening fields plus status, cashierId, note, createdAt
                // and syncStatus are required. closedAt and the cash totals are nullable, so a row
                // can be stored before any of those values are known.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `cash_shifts` (
                        `id` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL,
                        `openedAt` INTEGER NOT NULL,
                        `openingFloat` REAL NOT NULL,
                        `openingFloatPaise` INTEGER,
                        `closedAt` INTEGER,
                        `cashSales` REAL,
                        `cashExpenses` REAL,
                        `expectedCash` REAL,
                        `countedCash` REAL,
                        `countedCashPaise` INTEGER,
                        `status` TEXT NOT NULL,
                        `cashierId` TEXT NOT NULL,
                        `note` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `syncStatus` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_shifts_shopId` ON `cash_shifts` (`shopId`)")
                // Indexes status, so looking up shifts by their status value doesn't scan every
                // shift of every shop.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_shifts_status` ON `cash_shifts` (`status`)")

                db.execSQL("PRAGMA foreign_keys=ON;")
            }
            // Unlike the two previous steps, enforcement is turned back on right after the guarded
            // rebuilds, so the categories table and its backfill run with foreign keys enforced.
            // categories declares no foreign keys, so this changes nothing for its rows.
            8 -> {
                // add categories table + backfill distinct values from existing products.
                db.execSQL("PRAGMA foreign_keys=OFF;")
                if (isModifierGroupsRequiredMismatch(db)) rebuildModifierGroups(db)
                if (isModifiersAvailableMismatch(db)) rebuildModifiers(db)
                if (saleItemsNeedRebuild(db)) rebuildSaleItems(db)
                if (productsNeedRebuild(db)) rebuildProducts(db)
                db.execSQL("PRAGMA foreign_keys=ON;")

                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `categories` (
                        `id` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `imageUrl` TEXT,
                        `localImagePath` TEXT,
                        `colorHex` TEXT,
                        `iconName` TEXT,
                        `sortOrder` INTEGER NOT NULL,
                        `isActive` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        `syncStatus` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                // The unique index on (shopId, name) is what lets the INSERT OR IGNORE further
                // down skip any category name a shop already has instead of failing.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_shopId_name` ON `categories` (`shopId`, `name`)")
                // After this index comes the backfill. GROUP BY shopId, category yields one row
                // per distinct pair among active products with a non-empty category, and each row
                // gets a 32-character lowercase hex id from 16 random bytes. Both timestamps are
                // whole seconds times 1000, so 5 seconds becomes 5000 and the millisecond part is
                // always 000. sortOrder is 0, isActive is 1 and syncStatus is 'PENDING'. The
                // comparison is SQLite's default binary collation, so 'Tea' and 'tea' become two
                // categories. A category used only by inactive products is not added.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_categories_shopId_sortOrder` ON `categories` (`shopId`, `sortOrder`)")

                // Backfill distinct product.category values into categories table.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO categories (id, shopId, name, sortOrder, isActive, createdAt, updatedAt, syncStatus)
                    SELECT lower(hex(randomblob(16))), shopId, category, 0, 1,
                           CAST(strftime('%s','now') AS INTEGER) * 1000,
                           CAST(strftime('%s','now') AS INTEGER) * 1000, 'PENDING'
                    FROM products
                    WHERE category IS NOT NULL AND category != '' AND isActive = 1
                    GROUP BY shopId, category
                    """.trimIndent()
                )
            }
            // Existing shops get delivery charges switched off, with an amount of 0.0.
            9 -> {
                // add delivery charges to settings
                addColumnIfMissing(
                    db,
                    "settings",
                    "deliveryChargesEnabled",
                    "INTEGER NOT NULL DEFAULT 0"
                )
                addColumnIfMissing(
                    db,
                    "settings",
                    "deliveryChargeAmount",
                    "REAL NOT NULL DEFAULT 0.0"
                )
            }
            10 -> {
                // add delivery charges to sales
                addColumnIfMissing(
                    db,
                    "sales",
                    "deliveryChargeAmount",
                    "REAL NOT NULL DEFAULT 0.0"
                )
                // Unlike the REAL column above it, the Paise column is nullable. Existing rows get
                // 0, but an insert that passes an explicit NULL stores NULL.
                addColumnIfMissing(db, "sales", "deliveryChargeAmountPaise", "INTEGER DEFAULT 0")
            }
            11 -> {
                // add indexes on sales by shop, status and creation time
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_shopId_createdAt ON sales(shopId, createdAt)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_shopId_status_createdAt ON sales(shopId, status, createdAt)")
            }
            // Existing sales get NULL for both amounts, which stays distinct from a recorded 0.0.
            12 -> {
                // add cash payment tracking columns
                addColumnIfMissing(db, "sales", "cashReceivedAmount", "REAL DEFAULT NULL")
                addColumnIfMissing(db, "sales", "changeReturnedAmount", "REAL DEFAULT NULL")
            }
            13 -> {
                // add client ids and idempotency keys for offline sync, plus indexes
                addColumnIfMissing(db, "sales", "clientSaleId", "TEXT NOT NULL DEFAULT ''")
                // Each pre-existing sale gets a clientSaleId equal to its own primary key, so the
                // values are non-empty and distinct. Rows that already had a value are excluded by
                // the WHERE clause. The same pattern follows for stock_movements.
                db.execSQL("UPDATE sales SET clientSaleId = id WHERE clientSaleId = ''")
                addColumnIfMissing(db, "stock_movements", "clientMovementId", "TEXT NOT NULL DEFAULT ''")
                db.execSQL("UPDATE stock_movements SET clientMovementId = id WHERE clientMovementId = ''")
                addColumnIfMissing(db, "sync_queue", "idempotencyKey", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "sync_queue", "lastAttemptAt", "INTEGER")
                addColumnIfMissing(db, "sync_queue", "syncedAt", "INTEGER")
                // Only rows with an empty key are filled, and rows that already have a key keep
                // it. For example, shopId "s1", entityType "SALE", operation "UPSERT" and entityId
                // "42" give the key "s1:SALE:UPSERT:42".
                db.execSQL(
                    """
                    UPDATE sync_queue
                    SET idempotencyKey = CASE
                        WHEN idempotencyKey = '' THEN shopId || ':' || entityType || ':' || operation || ':' || entityId
                        ELSE idempotencyKey
                    END
                    """.trimIndent()
                )
                // Some of these index names match the indexes created in the rebuild step. IF NOT
                // EXISTS lets both paths run in either order without a duplicate-name error.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_products_shopId ON products(shopId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_createdAt ON sales(createdAt)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_shopId ON sales(shopId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sale_items_shopId ON sale_items(shopId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sale_items_saleId ON sale_items(saleId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sale_items_productId ON sale_items(productId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_stock_movements_shopId ON stock_movements(shopId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sync_queue_shopId ON sync_queue(shopId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sync_queue_status ON sync_queue(status)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_sync_queue_shopId_idempotencyKey ON sync_queue(shopId, idempotencyKey)")
            }
            // Only rows that are not SYNCED, LOST or SUPERSEDED are collapsed; rows in those
            // states stay under their original ids. The CREATE TEMP TABLE has no IF NOT EXISTS, so
            // it relies on the DROP further down to free the name.
            14 -> {
                // collapse unsynced STOCK_MOVEMENT APPEND ops into one APPEND_HISTORY op
                // per movement id.
                //
                // Strategy: snapshot rows into a temp table, DELETE the originals by
                // PK, then INSERT the collapsed rows.
                db.execSQL("CREATE TEMP TABLE _mig51_movements AS\nSELECT * FROM sync_queue\nWHERE entityType = 'STOCK_MOVEMENT' AND operation = 'APPEND'\n  AND status NOT IN ('SYNCED','LOST','SUPERSEDED')")
                // The originals are deleted by id before the insert, so no APPEND row from the
                // snapshot survives next to its collapsed form.
                db.execSQL("DELETE FROM sync_queue WHERE id IN (SELECT id FROM _mig51_movements)")
                // Every snapshot row is rewritten under an id built from shopId and entityId. For
                // example, shopId "s1" and entityId "m7" give
                // "s1:STOCK_MOVEMENT:APPEND_HISTORY:m7" as both the id and the idempotencyKey.
                // When several rows share an entityId, OR REPLACE keeps only the last one
                // inserted, and with no ORDER BY the survivor is not fixed. OR REPLACE also
                // overwrites any existing sync_queue row that already has that id.
                db.execSQL(
                    """
                    INSERT OR REPLACE INTO sync_queue
                      (id, entityType, entityId, operation, shopId, idempotencyKey,
                       status, retryCount, errorMessage, createdAt, updatedAt, lastAttemptAt, syncedAt)
                    SELECT
                      shopId || ':STOCK_MOVEMENT:APPEND_HISTORY:' || entityId,
                      entityType, entityId, 'APPEND_HISTORY', shopId,
                      shopId || ':STOCK_MOVEMENT:APPEND_HISTORY:' || entityId,
                      status, retryCount, errorMessage, createdAt, updatedAt, lastAttemptAt, syncedAt
                    FROM _mig51_movements
                    """.trimIndent()
                )
                // Dropping the temp table frees the name, so a second CREATE TEMP TABLE with the
                // same name would not fail.
                db.execSQL("DROP TABLE _mig51_movements")

                // Likewise collapse unsynced PRODUCT UPSERT ops into one
                // UPSERT_WITH_STOCK op per product.
                db.execSQL("CREATE TEMP TABLE _mig51_products AS\nSELECT * FROM sync_queue\nWHERE entityType = 'PRODUCT' AND operation = 'UPSERT'\n  AND status NOT IN ('SYNCED','LOST','SUPERSEDED')")
                db.execSQL("DELETE FROM sync_queue WHERE id IN (SELECT id FROM _mig51_products)")
                db.execSQL(
                    """
                    INSERT OR REPLACE INTO sync_queue
                      (id, entityType, entityId, operation, shopId, idempotencyKey,
                       status, retryCount, errorMessage, createdAt, updatedAt, lastAttemptAt, syncedAt)
                    SELECT
                      shopId || ':PRODUCT:UPSERT_WITH_STOCK:' || entityId,
                      entityType, entityId, 'UPSERT_WITH_STOCK', shopId,
                      shopId || ':PRODUCT:UPSERT_WITH_STOCK:' || entityId,
                      status, retryCount, errorMessage, createdAt, updatedAt, lastAttemptAt, syncedAt
                    FROM _mig51_products
                    """.trimIndent()
                )
                db.execSQL("DROP TABLE _mig51_products")
            }
            15 -> {
                // add address columns + receipt display toggles
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `streetAddress` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `state` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `postalCode` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `tagline` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `printPhoneEnabled` INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `printEmailEnabled` INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `printAddressEnabled` INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `printTaxIdEnabled` INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE `settings` ADD COLUMN `printTaglineEnabled` INTEGER NOT NULL DEFAULT 1")
            }
            // This uses a plain ALTER TABLE, so it fails if sale_items already has an itemStatus
            // column.
            16 -> {
                // add per-line itemStatus for order preparation.
                // Existing sale items default to ACCEPTED.
                db.execSQL("ALTER TABLE `sale_items` ADD COLUMN `itemStatus` TEXT NOT NULL DEFAULT 'ACCEPTED'")
            }
            17 -> {
                // add packing charges columns to settings and sales
                addColumnIfMissing(db, "settings", "packingChargesEnabled", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "settings", "packingChargeAmount", "REAL NOT NULL DEFAULT 0.0")
                addColumnIfMissing(db, "sales", "packingChargeAmount", "REAL NOT NULL DEFAULT 0.0")
                addColumnIfMissing(db, "sales", "packingChargeAmountPaise", "INTEGER DEFAULT 0")
            }
            18 -> {
                // add businessLicenseNumber + printBusinessLicenseEnabled
                addColumnIfMissing(db, "settings", "businessLicenseNumber", "TEXT NOT NULL DEFAULT ''")
                // The license toggle defaults to 1, so it prints whenever a license number is set,
                // and existing rows start with an empty number.
                addColumnIfMissing(db, "settings", "printBusinessLicenseEnabled", "INTEGER NOT NULL DEFAULT 1")
                // add Purchases feature
                // Parent purchase invoice
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `purchases` (
                        `id` TEXT NOT NULL PRIMARY KEY,
                        `shopId` TEXT NOT NULL,
                        `purchaseNumber` TEXT NOT NULL,
                        `supplierName` TEXT NOT NULL,
                        `invoiceNumber` TEXT,
                        `purchaseDate` INTEGER NOT NULL,
                        `totalAmount` REAL NOT NULL,
                        `totalAmountPaise` INTEGER NOT NULL,
                        `paymentStatus` TEXT NOT NULL,
                        `paymentMode` TEXT NOT NULL,
                        `itemCount` INTEGER NOT NULL,
                        `totalQuantity` REAL NOT NULL,
                        `notes` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        `syncStatus` TEXT NOT NULL DEFAULT 'PENDING'
                    )""".trimIndent()
                )
                // The purchases table just created has no index on purchaseNumber. These indexes
                // serve per-shop listing by purchase date and per-shop filtering by syncStatus.
                // Only syncStatus has a default, so every insert must supply all other NOT NULL
                // fields.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_shopId_purchaseDate` ON `purchases` (`shopId`, `purchaseDate`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_shopId_syncStatus` ON `purchases` (`shopId`, `syncStatus`)")
                // Purchase line items
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `purchase_items` (
                        `id` TEXT NOT NULL PRIMARY KEY,
                        `purchaseId` TEXT NOT NULL,
                        `shopId` TEXT NOT NULL,
                        `productId` TEXT NOT NULL,
                        `productName` TEXT NOT NULL,
                        `barcode` TEXT,
                        `quantity` REAL NOT NULL,
                        `unitCost` REAL NOT NULL,
                        `unitCostPaise` INTEGER NOT NULL,
                        `totalCost` REAL NOT NULL,
                        `totalCostPaise` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL
                    )""".trimIndent()
                )
                // purchase_items has no syncStatus column and no declared foreign key. Its rows
                // link to a purchase only by the purchaseId value, and these three indexes support
                // lookups by purchase, product and shop.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_purchaseId` ON `purchase_items` (`purchaseId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_productId` ON `purchase_items` (`productId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchase_items_shopId` ON `purchase_items` (`shopId`)")
            }
            19 -> {
                // add purchaseId to expenses for linking expenses to purchase invoices
                addColumnIfMissing(db, "expenses", "purchaseId", "TEXT")
                // purchaseId is nullable, so existing expenses get NULL and stay unlinked. The
                // index supports finding the expenses that belong to one purchase.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_purchaseId` ON `expenses` (`purchaseId`)")
            }
            20 -> {
                // add receipt display toggles for payment mode, total items, and customer name
                addColumnIfMissing(db, "settings", "printPaymentModeEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "printTotalItemsEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "printCustomerNameEnabled", "INTEGER NOT NULL DEFAULT 0")
            }
            // Sets printCustomerNameEnabled to 1 on every settings row that exists when this step
            // runs, overriding the 0 added by the previous step. Rows inserted later still get the
            // column default of 0 unless the insert sets the value.
            21 -> {
                // enable printCustomerNameEnabled for all existing settings rows
                db.execSQL("UPDATE settings SET printCustomerNameEnabled = 1")
            }
            22 -> {
                // add payment method toggles and auto-print receipt setting
                addColumnIfMissing(db, "settings", "cashPaymentEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "upiPaymentEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "payLaterEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "autoPrintReceiptEnabled", "INTEGER NOT NULL DEFAULT 1")
            }
            23 -> {
                // add separate kitchen printer support
                addColumnIfMissing(db, "settings", "useSeparateKitchenPrinter", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "settings", "kitchenPrinterConnectionType", "TEXT NOT NULL DEFAULT 'NONE'")
                addColumnIfMissing(db, "settings", "kitchenPrinterDisplayName", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "settings", "kitchenBluetoothPrinterAddress", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "settings", "kitchenUsbVendorId", "INTEGER DEFAULT NULL")
                addColumnIfMissing(db, "settings", "kitchenUsbProductId", "INTEGER DEFAULT NULL")
                addColumnIfMissing(db, "settings", "kitchenNetworkIp", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "settings", "kitchenNetworkPort", "INTEGER NOT NULL DEFAULT 9100")
                addColumnIfMissing(db, "settings", "kitchenPaperWidthMm", "INTEGER NOT NULL DEFAULT 58")
            }
            24 -> {
                // add master toggle for sales tax
                addColumnIfMissing(db, "settings", "taxEnabled", "INTEGER NOT NULL DEFAULT 0")
            }
            25 -> {
                // add toggle for printing shop name alongside logo on receipts.
                addColumnIfMissing(db, "settings", "printShopNameWithLogo", "INTEGER NOT NULL DEFAULT 1")
            }
            26 -> {
                // add staff member and billed-by columns
                addColumnIfMissing(db, "settings", "staffMembersJson", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "settings", "printBilledByEnabled", "INTEGER NOT NULL DEFAULT 1")
                addColumnIfMissing(db, "settings", "defaultStaffName", "TEXT NOT NULL DEFAULT ''")
                // Also add billedByStaffName to sales table
                addColumnIfMissing(db, "sales", "billedByStaffName", "TEXT DEFAULT NULL")
            }
            27 -> {
                // add optional GST number field to customers
                addColumnIfMissing(db, "customers", "gstNumber", "TEXT NOT NULL DEFAULT ''")
            }
            28 -> {
                // persist user's language choice in settings.
                addColumnIfMissing(db, "settings", "appLanguageCode", "TEXT NOT NULL DEFAULT ''")
            }
            else -> {
                // add business profile columns to settings table
                addColumnIfMissing(db, "settings", "ownerName", "TEXT NOT NULL DEFAULT ''")
                // Any version outside 0 to 28, including negative numbers, runs this branch. It
                // adds the four business profile columns, all of which the rebuilt settings table
                // already declares as NOT NULL; rows that gain them here get empty strings.
                addColumnIfMissing(db, "settings", "contactPhone", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "settings", "contactEmail", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "settings", "city", "TEXT NOT NULL DEFAULT ''")
            }
        }
    }
}
