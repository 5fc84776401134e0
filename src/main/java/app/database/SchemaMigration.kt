/*
 * Upgrades the app's SQLite schema under Room: each SchemaMigration carries a Room start and end
 * version plus a step number, and migrate runs only the when branch matching that step against the
 * database Room hands it. Most steps add columns to settings, products, sales or sale_items
 * through addColumnIfMissing, or create tables, indexes and triggers with IF NOT EXISTS. A few
 * rebuild a table by creating a copy, filling it from the original, dropping the original and
 * renaming the copy. Which steps run, and in what order, depends on how the instances are
 * registered with Room, because nothing here ties step to the two versions.
 */
package app.database

import android.os.Build
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.database.SchemaMigrations.addColumnIfMissing
import app.database.SchemaMigrations.backfillPaiseColumns
import app.billing.HashHelper
import app.common.executeAll

/**
 * startVersion and endVersion go straight to Room's Migration, while step alone picks the body, so
 * two instances with different version pairs can share one step. Any step outside 0 to 28,
 * including a negative one, reaches the else branch.
 */
class SchemaMigration(startVersion: Int, endVersion: Int, val step: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Each branch is self-contained and reads no state from earlier steps, so a step's
        // correctness rests on the schema left by whatever migrations Room ran before it.
        when (step) {
            // Adds three settings columns, then creates the print job queue, printer health and
            // system log tables with their indexes; IF NOT EXISTS makes the table and index
            // statements no-ops where those objects already exist.
            0 -> {
                addColumnIfMissing(db, "settings", "paymentSuccessAudioMode", "TEXT NOT NULL DEFAULT 'CHIME_TTS'")
                addColumnIfMissing(db, "settings", "printerActiveShiftEnabled", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "settings", "autoBackupEnabled", "INTEGER NOT NULL DEFAULT 1")
                // print_jobs is indexed on shopId, saleId and status, the columns a queue lookup
                // would filter by; saleId is nullable, so print jobs need not belong to a sale.
                db.executeAll(
                    "CREATE TABLE IF NOT EXISTS print_jobs (\n    id TEXT NOT NULL PRIMARY KEY,\n    shopId TEXT NOT NULL,\n    saleId TEXT,\n    jobType TEXT NOT NULL,\n    payload TEXT NOT NULL,\n    printerConnectionType TEXT NOT NULL,\n    printerDisplayName TEXT NOT NULL,\n    status TEXT NOT NULL,\n    attempts INTEGER NOT NULL DEFAULT 0,\n    lastError TEXT,\n    createdAt INTEGER NOT NULL,\n    updatedAt INTEGER NOT NULL\n)",
                    "CREATE INDEX IF NOT EXISTS index_print_jobs_shopId ON print_jobs(shopId)",
                    "CREATE INDEX IF NOT EXISTS index_print_jobs_saleId ON print_jobs(saleId)",
                    "CREATE INDEX IF NOT EXISTS index_print_jobs_status ON print_jobs(status)"
                )
                // printer_health is keyed by shopId, so each shop has at most one health row,
                // while system_logs uses an AUTOINCREMENT integer key.
                db.executeAll(
                    "CREATE TABLE IF NOT EXISTS printer_health (\n    shopId TEXT NOT NULL PRIMARY KEY,\n    printerConnectionType TEXT NOT NULL,\n    printerDisplayName TEXT NOT NULL,\n    lastKnownState TEXT NOT NULL,\n    lastMessage TEXT NOT NULL,\n    lastProbeAt INTEGER,\n    lastSuccessAt INTEGER,\n    activeShiftEnabled INTEGER NOT NULL DEFAULT 0,\n    hasPendingPrintJob INTEGER NOT NULL DEFAULT 0,\n    updatedAt INTEGER NOT NULL\n)",
                    "CREATE TABLE IF NOT EXISTS system_logs (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    shopId TEXT,\n    eventType TEXT NOT NULL,\n    severity TEXT NOT NULL,\n    subsystem TEXT NOT NULL,\n    message TEXT NOT NULL,\n    metadataJson TEXT NOT NULL,\n    createdAt INTEGER NOT NULL\n)",
                    "CREATE INDEX IF NOT EXISTS index_system_logs_createdAt ON system_logs(createdAt)",
                    "CREATE INDEX IF NOT EXISTS index_system_logs_shopId ON system_logs(shopId)"
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_system_logs_subsystem ON system_logs(subsystem)")
            }
            1 -> {
                // SQLite cannot change a column's type in place, so products is rebuilt: create
                // products_new with stockQuantity as REAL and a new measurementUnit column, copy
                // the rows, drop the old table and rename the copy.
                db.execSQL("CREATE TABLE IF NOT EXISTS products_new (\n    id TEXT NOT NULL PRIMARY KEY,\n    shopId TEXT NOT NULL,\n    name TEXT NOT NULL,\n    sku TEXT NOT NULL,\n    barcode TEXT NOT NULL,\n    price REAL NOT NULL,\n    stockQuantity REAL NOT NULL,\n    measurementUnit TEXT NOT NULL,\n    imagePath TEXT NOT NULL,\n    isActive INTEGER NOT NULL,\n    createdAt INTEGER NOT NULL,\n    updatedAt INTEGER NOT NULL,\n    syncStatus TEXT NOT NULL\n)")
                // Multiplying by 1.0 forces a REAL result, so an integer stock of 5 is stored as
                // 5.0; every existing product gets measurementUnit 'UNIT' because the old table
                // had no such column.
                db.execSQL("INSERT INTO products_new (id, shopId, name, sku, barcode, price, stockQuantity, measurementUnit, imagePath, isActive, createdAt, updatedAt, syncStatus)\nSELECT id, shopId, name, sku, barcode, price, stockQuantity * 1.0, 'UNIT', imagePath, isActive, createdAt, updatedAt, syncStatus\nFROM products")
                // The drop must come after the copy; reversing them would lose every product row,
                // and dropping the table also discards its indexes, which is why they are
                // recreated after the rename.
                db.execSQL("DROP TABLE products")
                // The rename has to precede the index creation, because the index names products
                // and that name is free only once the old table is gone; sale_items then gets the
                // same rebuild, with quantity converted to REAL and measurementUnit set to 'UNIT'.
                db.executeAll(
                    "ALTER TABLE products_new RENAME TO products",
                    "CREATE INDEX IF NOT EXISTS index_products_shopId ON products(shopId)",
                    "CREATE TABLE IF NOT EXISTS sale_items_new (\n    id TEXT NOT NULL PRIMARY KEY,\n    shopId TEXT NOT NULL,\n    saleId TEXT NOT NULL,\n    productId TEXT NOT NULL,\n    productName TEXT NOT NULL,\n    quantity REAL NOT NULL,\n    measurementUnit TEXT NOT NULL,\n    unitPrice REAL NOT NULL,\n    lineTotal REAL NOT NULL\n)",
                    "INSERT INTO sale_items_new (id, shopId, saleId, productId, productName, quantity, measurementUnit, unitPrice, lineTotal)\nSELECT id, shopId, saleId, productId, productName, quantity * 1.0, 'UNIT', unitPrice, lineTotal\nFROM sale_items"
                )
                // The old sale_items indexes vanished with the dropped table, so shopId, saleId
                // and (in the next call) productId indexes are rebuilt on the renamed table.
                db.executeAll(
                    "DROP TABLE sale_items",
                    "ALTER TABLE sale_items_new RENAME TO sale_items",
                    "CREATE INDEX IF NOT EXISTS index_sale_items_shopId ON sale_items(shopId)",
                    "CREATE INDEX IF NOT EXISTS index_sale_items_saleId ON sale_items(saleId)"
                )
                // stock_movements follows the same pattern, converting quantityDelta to REAL; a
                // stored delta of -3 becomes -3.0 while the other columns are copied unchanged.
                db.executeAll(
                    "CREATE INDEX IF NOT EXISTS index_sale_items_productId ON sale_items(productId)",
                    "CREATE TABLE IF NOT EXISTS stock_movements_new (\n    id TEXT NOT NULL PRIMARY KEY,\n    clientMovementId TEXT NOT NULL,\n    shopId TEXT NOT NULL,\n    productId TEXT NOT NULL,\n    saleId TEXT,\n    quantityDelta REAL NOT NULL,\n    movementType TEXT NOT NULL,\n    reason TEXT NOT NULL,\n    createdAt INTEGER NOT NULL,\n    syncStatus TEXT NOT NULL\n)",
                    "INSERT INTO stock_movements_new (id, clientMovementId, shopId, productId, saleId, quantityDelta, movementType, reason, createdAt, syncStatus)\nSELECT id, clientMovementId, shopId, productId, saleId, quantityDelta * 1.0, movementType, reason, createdAt, syncStatus\nFROM stock_movements",
                    "DROP TABLE stock_movements"
                )
                // Only the shopId index is recreated for stock_movements after its rebuild.
                db.execSQL("ALTER TABLE stock_movements_new RENAME TO stock_movements")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_stock_movements_shopId ON stock_movements(shopId)")
            }
            2 -> {
                // The new column defaults to 0, so every existing settings row starts with that
                // value.
                addColumnIfMissing(db, "settings", "telemetryConsentGiven", "INTEGER NOT NULL DEFAULT 0")
            }
            3 -> {
                val cursor = db.query("PRAGMA table_info(settings)")
                var hasCurrencyCode = false
                // The scan stops at the first exact, case-sensitive match; an empty table
                // description leaves hasCurrencyCode false.
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == "currencyCode") {
                        hasCurrencyCode = true
                        break
                    }
                }
                // The cursor is closed after the scan finishes, before any schema change is made.
                cursor.close()
                // Only when the scan found no currencyCode column is it added, with every existing
                // row getting 'USD'.
                if (!hasCurrencyCode) {
                    addColumnIfMissing(db, "settings", "currencyCode", "TEXT NOT NULL DEFAULT 'USD'")
                }
            }
            4 -> {
                // Two composite indexes let lookups by barcode or by sku within one shop use the
                // shopId prefix; IF NOT EXISTS makes them no-ops where they already exist.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_products_shopId_barcode ON products(shopId, barcode)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_products_shopId_sku ON products(shopId, sku)")
            }
            5 -> {
                // The columns of settings, with name, type, notNull, defaultValue and
                // primaryKeyPosition, are read once and reused both for the check and for the
                // rebuild below.
                val settingsColumns = SchemaMigrations.getTableColumns(db, "settings")
                // Rename gstin to taxId; below API 30 RENAME COLUMN is unavailable, so the table is rebuilt
                if (settingsColumns.any { it.name.equals("gstin", ignoreCase = true) } &&
                    settingsColumns.none { it.name.equals("taxId", ignoreCase = true) }) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        db.execSQL("ALTER TABLE `settings` RENAME COLUMN `gstin` TO `taxId`")
                    } else {
                        // Only gstin is renamed; its type, not-null flag, default and primary key
                        // position carry over, so the new table's column list keeps the same order
                        // as the old one.
                        val post_tableColumns = settingsColumns.map { col ->
                            if (col.name.equals("gstin", ignoreCase = true)) TableColumn("taxId", col.type, col.notNull, col.defaultValue, col.primaryKeyPosition) else col
                        }
                        // columnDefs is built from the renamed list, one definition per column
                        // joined with commas; limit -1 means the list is never truncated.
                        val columnDefs = post_tableColumns.joinToString(", ", limit = -1, truncated = "", transform = ::columnDefinition)
                        // A primaryKeyPosition above zero marks a column that belongs to the
                        // primary key.
                        val primaryKeyCols = ArrayList<TableColumn>()
                        for (obj in post_tableColumns) {
                            if (obj.primaryKeyPosition > 0) primaryKeyCols.add(obj)
                        }
                        // The key columns are sorted before joining, so a composite key keeps a
                        // stable column order in the PRIMARY KEY clause.
                        val sortedPrimaryKey = primaryKeyCols.sortedWith(SortKeyComparator(1))
                        val pkDef = sortedPrimaryKey.joinToString(", ", limit = -1, truncated = "", transform = ::quotedName)
                        // When no column has a key position, pkDef is empty and no PRIMARY KEY
                        // clause is written, rather than an empty one that SQLite would reject.
                        val keyClause = if (pkDef.isEmpty()) "" else ", PRIMARY KEY(" + pkDef + ")"
                        val tempTable = "settings_rename_tmp"
                        // The temporary table is dropped first so a copy left behind by an earlier
                        // attempt cannot make the CREATE below fail.
                        db.execSQL("DROP TABLE IF EXISTS `" + tempTable + "`")
                        val builder = StringBuilder("CREATE TABLE `")
                        // The CREATE TABLE statement is assembled in builder from the temporary
                        // table name, the column definitions and keyClause, and closed with a
                        // parenthesis on the next line.
                        HashHelper.appendAll(builder, tempTable, "` (", columnDefs, keyClause)
                        db.execSQL(builder.append(")").toString())
                        // selectList names the target columns under their new names, while
                        // sourceList names the same columns of settings under their old names.
                        val selectList = post_tableColumns.joinToString(", ", limit = -1, truncated = "", transform = ::quotedName)
                        val sourceList = settingsColumns.joinToString(", ", limit = -1, truncated = "", transform = ::quotedName)
                        // Both lists come from the same column order, so each position lines up:
                        // if gstin is the fourth source column, its values fill taxId, the fourth
                        // target column.
                        val insertSql = HashHelper.joinToBuilder("INSERT INTO `", tempTable, "` (", selectList, ") SELECT ").append(sourceList).append(" FROM `settings`").toString()
                        db.execSQL(insertSql)
                        // The original is dropped only after every row has been copied, and the
                        // rename then gives the copy the settings name.
                        db.execSQL("DROP TABLE `settings`")
                        db.execSQL("ALTER TABLE `" + tempTable + "` RENAME TO `settings`")
                    }
                }
                // taxType is added on every run of this step, whether the rename ran, was skipped,
                // or was done with RENAME COLUMN.
                addColumnIfMissing(db, "settings", "taxType", "TEXT NOT NULL DEFAULT 'GST'")
            }
            6 -> {
                // Rows already at 1 are left alone, so after this step every settings row has
                // telemetryConsentGiven set to 1.
                db.execSQL("UPDATE settings SET telemetryConsentGiven = 1 WHERE telemetryConsentGiven = 0")
            }
            7 -> {
                // An empty string default keeps the column NOT NULL for existing rows that have no
                // logo path.
                addColumnIfMissing(db, "settings", "logoImagePath", "TEXT NOT NULL DEFAULT ''")
            }
            8 -> {
                addColumnIfMissing(db, "settings", "printLogoEnabled", "INTEGER NOT NULL DEFAULT 0")
            }
            9 -> {
                // Existing products get a purchase price of 0.0, and the discount is off with 0.0
                // percent.
                addColumnIfMissing(db, "products", "purchasePrice", "REAL NOT NULL DEFAULT 0.0")
                addColumnIfMissing(db, "settings", "globalDiscountEnabled", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "settings", "globalDiscountPercent", "REAL NOT NULL DEFAULT 0.0")
            }
            10 -> {
                // Because of IF NOT EXISTS this creates stock_movements only when the table is
                // absent; where it already exists, for instance after step 1, the existing table
                // and its columns stay as they are.
                db.execSQL("CREATE TABLE IF NOT EXISTS stock_movements (\n    id TEXT NOT NULL PRIMARY KEY,\n    shopId TEXT NOT NULL,\n    productId TEXT NOT NULL,\n    saleId TEXT,\n    quantityDelta REAL NOT NULL,\n    movementType TEXT NOT NULL,\n    reason TEXT NOT NULL DEFAULT '',\n    createdAt INTEGER NOT NULL,\n    syncStatus TEXT NOT NULL DEFAULT 'PENDING'\n)")
            }
            11 -> {
                addColumnIfMissing(db, "settings", "invoiceTemplate", "TEXT NOT NULL DEFAULT 'DEFAULT'")
            }
            12 -> {
                addColumnIfMissing(db, "settings", "printPaymentQrEnabled", "INTEGER NOT NULL DEFAULT 1")
            }
            13 -> {
                addColumnIfMissing(db, "settings", "country", "TEXT NOT NULL DEFAULT ''")
            }
            14 -> {
                // The column is nullable with no default, so existing sales get NULL.
                addColumnIfMissing(db, "sales", "note", "TEXT")
            }
            15 -> {
                addColumnIfMissing(db, "products", "category", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "products", "brand", "TEXT NOT NULL DEFAULT ''")
            }
            16 -> {
                addColumnIfMissing(db, "settings", "taxInclusive", "INTEGER NOT NULL DEFAULT 0")
            }
            17 -> {
                addColumnIfMissing(db, "settings", "staffModeEnabled", "INTEGER NOT NULL DEFAULT 0")
                // staffPin defaults to NULL while staffModeEnabled defaults to 0, so existing rows
                // start with staff mode off and no PIN.
                addColumnIfMissing(db, "settings", "staffPin", "TEXT DEFAULT NULL")
            }
            18 -> {
                // parentId is nullable, and the three variant columns get defaults of 0 or an
                // empty string so existing products stay valid.
                addColumnIfMissing(db, "products", "parentId", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "products", "hasVariants", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "products", "variantAxes", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "products", "variantValues", "TEXT NOT NULL DEFAULT ''")
            }
            19 -> {
                // Existing sale lines get a unitCost of 0.0.
                addColumnIfMissing(db, "sale_items", "unitCost", "REAL NOT NULL DEFAULT 0.0")
            }
            20 -> {
                // Composite indexes for listing a shop's products by name and for filtering by
                // isActive together with category or parentId.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_name` ON `products` (`shopId`, `name`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_category` ON `products` (`shopId`, `isActive`, `category`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_parentId` ON `products` (`shopId`, `isActive`, `parentId`)")
                // products_fts is an FTS4 external-content table over products: its docid is the
                // products rowid, and the INSERT ... SELECT fills the index from the rows already
                // present.
                db.executeAll(
                    "CREATE VIRTUAL TABLE IF NOT EXISTS `products_fts` USING FTS4(`name`, `sku`, `barcode`, content=`products`)",
                    "INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) SELECT `rowid`, `name`, `sku`, `barcode` FROM `products`",
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_UPDATE BEFORE UPDATE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END",
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_DELETE BEFORE DELETE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END"
                )
                // The AFTER triggers add the new text under NEW.rowid, so an update is a delete
                // before the change followed by an insert after it.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_UPDATE AFTER UPDATE ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_INSERT AFTER INSERT ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END")
            }
            21 -> {
                db.execSQL("CREATE TABLE IF NOT EXISTS sync_queue (\n    id TEXT NOT NULL PRIMARY KEY,\n    shopId TEXT NOT NULL,\n    entityType TEXT NOT NULL,\n    entityId TEXT NOT NULL,\n    operation TEXT NOT NULL,\n    status TEXT NOT NULL DEFAULT 'PENDING',\n    retryCount INTEGER NOT NULL DEFAULT 0,\n    createdAt INTEGER NOT NULL,\n    errorMessage TEXT\n)")
            }
            22 -> {
                // products is rebuilt to add a nullable imageUrl column, declaring the same
                // columns plus imageUrl with an explicit PRIMARY KEY on id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `products_new` (\n    `id` TEXT NOT NULL, \n    `shopId` TEXT NOT NULL, \n    `name` TEXT NOT NULL, \n    `sku` TEXT NOT NULL, \n    `barcode` TEXT NOT NULL, \n    `price` REAL NOT NULL, \n    `purchasePrice` REAL NOT NULL, \n    `stockQuantity` REAL NOT NULL, \n    `measurementUnit` TEXT NOT NULL, \n    `imagePath` TEXT NOT NULL, \n    `category` TEXT NOT NULL, \n    `brand` TEXT NOT NULL, \n    `isActive` INTEGER NOT NULL, \n    `createdAt` INTEGER NOT NULL, \n    `updatedAt` INTEGER NOT NULL, \n    `syncStatus` TEXT NOT NULL, \n    `parentId` TEXT, \n    `hasVariants` INTEGER NOT NULL, \n    `variantAxes` TEXT NOT NULL, \n    `variantValues` TEXT NOT NULL, \n    `imageUrl` TEXT, \n    PRIMARY KEY(`id`)\n)")
                // Every existing column is copied unchanged, and imageUrl is set to NULL for all
                // current rows.
                db.execSQL("INSERT INTO `products_new` (\n    `id`, `shopId`, `name`, `sku`, `barcode`, `price`, `purchasePrice`, \n    `stockQuantity`, `measurementUnit`, `imagePath`, `category`, `brand`, \n    `isActive`, `createdAt`, `updatedAt`, `syncStatus`, `parentId`, \n    `hasVariants`, `variantAxes`, `variantValues`, `imageUrl`\n)\nSELECT \n    `id`, `shopId`, `name`, `sku`, `barcode`, `price`, `purchasePrice`, \n    `stockQuantity`, `measurementUnit`, `imagePath`, `category`, `brand`, \n    `isActive`, `createdAt`, `updatedAt`, `syncStatus`, `parentId`, \n    `hasVariants`, `variantAxes`, `variantValues`, NULL \nFROM `products`")
                // Dropping products also removes its indexes and the four FTS sync triggers, so
                // all of them are recreated below on the renamed table.
                db.execSQL("DROP TABLE `products`")
                // The rename must come first, since the indexes and triggers refer to products by
                // name.
                db.executeAll(
                    "ALTER TABLE `products_new` RENAME TO `products`",
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId` ON `products` (`shopId`)",
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId_barcode` ON `products` (`shopId`, `barcode`)",
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId_sku` ON `products` (`shopId`, `sku`)"
                )
                db.executeAll(
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId_name` ON `products` (`shopId`, `name`)",
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_category` ON `products` (`shopId`, `isActive`, `category`)",
                    "CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_parentId` ON `products` (`shopId`, `isActive`, `parentId`)",
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_UPDATE BEFORE UPDATE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END"
                )
                // The final 'rebuild' command regenerates products_fts from the content table; the
                // copy assigned new rowids, so the docids indexed before may no longer match the
                // rows.
                db.executeAll(
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_DELETE BEFORE DELETE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END",
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_UPDATE AFTER UPDATE ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END",
                    "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_INSERT AFTER INSERT ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END",
                    "INSERT INTO `products_fts`(`products_fts`) VALUES ('rebuild')"
                )
            }
            23 -> {
                // Steps 23 and 24 both run backfillPaiseColumns, so the two versions apply the same
                // change.
                backfillPaiseColumns(db)
            }
            24 -> {
                backfillPaiseColumns(db)
            }
            25 -> {
                // Existing settings rows start with setup marked incomplete and an empty business
                // type.
                addColumnIfMissing(db, "settings", "hasCompletedSetup", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "settings", "businessType", "TEXT NOT NULL DEFAULT ''")
            }
            26 -> {
                // All five new columns are nullable and default to NULL, so existing products and
                // sale lines carry no variant or modifier data.
                addColumnIfMissing(db, "products", "variantsJson", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "products", "modifiersJson", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "sale_items", "variantId", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "sale_items", "variantName", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "sale_items", "modifiersJson", "TEXT DEFAULT NULL")
            }
            27 -> {
                // Every existing settings row starts with orderMode 'staff_billing'.
                addColumnIfMissing(db, "settings", "orderMode", "TEXT NOT NULL DEFAULT 'staff_billing'")
            }
            28 -> {
                addColumnIfMissing(db, "products", "itemType", "TEXT NOT NULL DEFAULT 'RETAIL'")
                addColumnIfMissing(db, "sales", "orderType", "TEXT NOT NULL DEFAULT 'STANDARD'")
                addColumnIfMissing(db, "sales", "tableId", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "sales", "kitchenTicketId", "TEXT DEFAULT NULL")
                // CREATE TABLE IF NOT EXISTS does nothing where modifiers already exists, so the
                // addColumnIfMissing call after it is what adds isAvailable to an older copy of
                // the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `modifiers` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL, `isAvailable` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))")
                addColumnIfMissing(db, "modifiers", "isAvailable", "INTEGER NOT NULL DEFAULT 1")
                // modifier_groups follows the same pattern: isRequired, minSelections and
                // maxSelections are declared in the CREATE and added separately for a pre-existing
                // table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `modifier_groups` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `name` TEXT NOT NULL, `isRequired` INTEGER NOT NULL DEFAULT 0, `minSelections` INTEGER NOT NULL DEFAULT 0, `maxSelections` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))")
                addColumnIfMissing(db, "modifier_groups", "isRequired", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "modifier_groups", "minSelections", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "modifier_groups", "maxSelections", "INTEGER NOT NULL DEFAULT 1")
                // sale_item_modifiers stores modifierName and price on each row, alongside
                // modifierId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sale_item_modifiers` (`id` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `modifierId` TEXT NOT NULL, `modifierName` TEXT NOT NULL, `price` REAL NOT NULL, PRIMARY KEY(`id`))")
            }
            else -> {
                // The else branch repeats step 28 statement for statement, so any step number with
                // no branch of its own applies the step 28 schema.
                addColumnIfMissing(db, "products", "itemType", "TEXT NOT NULL DEFAULT 'RETAIL'")
                addColumnIfMissing(db, "sales", "orderType", "TEXT NOT NULL DEFAULT 'STANDARD'")
                addColumnIfMissing(db, "sales", "tableId", "TEXT DEFAULT NULL")
                addColumnIfMissing(db, "sales", "kitchenTicketId", "TEXT DEFAULT NULL")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modifiers` (`id` TEXT NOT NULL, `groupId` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL, `isAvailable` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))")
                addColumnIfMissing(db, "modifiers", "isAvailable", "INTEGER NOT NULL DEFAULT 1")
                db.execSQL("CREATE TABLE IF NOT EXISTS `modifier_groups` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `name` TEXT NOT NULL, `isRequired` INTEGER NOT NULL DEFAULT 0, `minSelections` INTEGER NOT NULL DEFAULT 0, `maxSelections` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`))")
                addColumnIfMissing(db, "modifier_groups", "isRequired", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "modifier_groups", "minSelections", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "modifier_groups", "maxSelections", "INTEGER NOT NULL DEFAULT 1")
                db.execSQL("CREATE TABLE IF NOT EXISTS `sale_item_modifiers` (`id` TEXT NOT NULL, `saleItemId` TEXT NOT NULL, `modifierId` TEXT NOT NULL, `modifierName` TEXT NOT NULL, `price` REAL NOT NULL, PRIMARY KEY(`id`))")
            }
        }
    }
}

/**
 * One column definition for a CREATE TABLE: with name qty, type REAL, notNull true and default 0,
 * the result is `qty` REAL NOT NULL DEFAULT 0. The default is inserted verbatim, so a text default
 * must already carry its SQL quotes.
 */
private fun columnDefinition(column: TableColumn): String {
    val sb = StringBuilder("`${column.name}` ${column.type}")
    if (column.notNull) sb.append(" NOT NULL")
    column.defaultValue?.let { sb.append(" DEFAULT $it") }
    return sb.toString()
}

/** The column name in backticks, so a name that is an SQL keyword stays a valid identifier. */
private fun quotedName(column: TableColumn): String = "`${column.name}`"
