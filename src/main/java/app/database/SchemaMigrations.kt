package app.database

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.room.migration.Migration

// Paise migration helpers are idempotent (addColumnIfMissing) so
// re-running on already-migrated databases is a safe no-op.
object SchemaMigrations {
    /**
     * The first two constructor arguments of every entry advance by exactly one, from 1→2 through
     * 62→63, forming an unbroken chain, so a new step belongs at the end and starts at 63.
     */
    val MIGRATIONS: Array<Migration> = arrayOf(
        SchemaMigration(1, 2, 10),  SchemaMigration(2, 3, 21),
        VersionedMigration(3, 4, 2), VersionedMigration(4, 5, 13),
        VersionedMigration(5, 6, 24), VersionedMigration(6, 7, 28),
        VersionedMigration(7, 8, 29), ColumnAddMigration(8, 9, 0),
        ColumnAddMigration(9, 10, 1), SchemaMigration(10, 11, 0),
        SchemaMigration(11, 12, 1),   SchemaMigration(12, 13, 2),
        SchemaMigration(13, 14, 3),   SchemaMigration(14, 15, 4),
        SchemaMigration(15, 16, 5),   SchemaMigration(16, 17, 6),
        SchemaMigration(17, 18, 7),   SchemaMigration(18, 19, 8),
        SchemaMigration(19, 20, 9),   SchemaMigration(20, 21, 11),
        SchemaMigration(21, 22, 12),  SchemaMigration(22, 23, 13),
        SchemaMigration(23, 24, 14),  SchemaMigration(24, 25, 15),
        SchemaMigration(25, 26, 16),  SchemaMigration(26, 27, 17),
        SchemaMigration(27, 28, 18),  SchemaMigration(28, 29, 19),
        SchemaMigration(29, 30, 20),  SchemaMigration(30, 31, 22),
        SchemaMigration(31, 32, 23),  SchemaMigration(32, 33, 24),
        SchemaMigration(33, 34, 25),  SchemaMigration(34, 35, 26),
        SchemaMigration(35, 36, 27),  SchemaMigration(36, 37, 28),
        SchemaMigration(37, 38, 29),  VersionedMigration(38, 39, 0),
        VersionedMigration(39, 40, 1), VersionedMigration(40, 41, 3),
        VersionedMigration(41, 42, 4), VersionedMigration(42, 43, 5),
        VersionedMigration(43, 44, 6), VersionedMigration(44, 45, 7),
        VersionedMigration(45, 46, 8), VersionedMigration(46, 47, 9),
        VersionedMigration(47, 48, 10), VersionedMigration(48, 49, 11),
        VersionedMigration(49, 50, 12), VersionedMigration(50, 51, 14),
        VersionedMigration(51, 52, 15), VersionedMigration(52, 53, 16),
        VersionedMigration(53, 54, 17), VersionedMigration(54, 55, 18),
        VersionedMigration(55, 56, 19), VersionedMigration(56, 57, 20),
        VersionedMigration(57, 58, 21), VersionedMigration(58, 59, 22),
        VersionedMigration(59, 60, 23), VersionedMigration(60, 61, 25),
        VersionedMigration(61, 62, 26), VersionedMigration(62, 63, 27)
    )

    /**
     * Idempotent ADD COLUMN helper. Checks PRAGMA table_info first and
     * skips the statement if the column is already present.
     *
     * Trade-off: if the same column is later expected to have a different
     * definition (e.g. a type change), this helper won't catch that —
     * proper table-rebuild migrations are still the right tool for that.
     */
    fun addColumnIfMissing(
        db: SupportSQLiteDatabase,
        table: String,
        column: String,
        definition: String
    ) {
        val c = db.query("PRAGMA table_info(`$table`)")
        // If the result has no `name` column, idx stays -1, no row can match, and the column is
        // treated as missing.
        val idx = c.getColumnIndex("name")
        var exists = false
        while (c.moveToNext()) {
            // The comparison ignores case because SQLite identifiers are case-insensitive, so
            // `PricePaise` already counts as `pricePaise` and is not added a second time.
            if (idx != -1 && c.getString(idx).equals(column, ignoreCase = true)) {
                exists = true
                break
            }
        }
        // The cursor is closed before the ALTER so the schema change runs with no open read over
        // the same table.
        c.close()
        if (!exists) {
            db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $definition")
        }
    }

    /**
     * Adds the nine paise columns and then fills them. Both halves only act where work is left, so
     * calling it again on an upgraded database changes nothing.
     */
    fun backfillPaiseColumns(db: SupportSQLiteDatabase) {
        addColumnIfMissing(db, "products", "pricePaise", "INTEGER")
        addColumnIfMissing(db, "products", "purchasePricePaise", "INTEGER")
        addColumnIfMissing(db, "sales", "subtotalPaise", "INTEGER")
        addColumnIfMissing(db, "sales", "taxAmountPaise", "INTEGER")
        addColumnIfMissing(db, "sales", "discountAmountPaise", "INTEGER")
        addColumnIfMissing(db, "sales", "totalAmountPaise", "INTEGER")
        addColumnIfMissing(db, "sale_items", "unitPricePaise", "INTEGER")
        addColumnIfMissing(db, "sale_items", "lineTotalPaise", "INTEGER")
        addColumnIfMissing(db, "sale_items", "unitCostPaise", "INTEGER")
        // Fill the paise columns from the decimal amounts where not yet set.
        runCatching {
            // These updates run inside one runCatching, so if any of them fails (for example
            // because a decimal source column is absent), the updates after it are skipped and the
            // error is swallowed. WHERE IS NULL keeps values that are already set. ROUND comes
            // before CAST because a price stored as 19.99 can multiply to just under 1999, which
            // CAST alone would truncate to 1998.
            db.execSQL("UPDATE `products` SET `pricePaise` = CAST(ROUND(`price` * 100) AS INTEGER) WHERE `pricePaise` IS NULL")
            db.execSQL("UPDATE `products` SET `purchasePricePaise` = CAST(ROUND(`purchasePrice` * 100) AS INTEGER) WHERE `purchasePricePaise` IS NULL")
            db.execSQL("UPDATE `sales` SET `subtotalPaise` = CAST(ROUND(`subtotal` * 100) AS INTEGER) WHERE `subtotalPaise` IS NULL")
            db.execSQL("UPDATE `sales` SET `taxAmountPaise` = CAST(ROUND(`taxAmount` * 100) AS INTEGER) WHERE `taxAmountPaise` IS NULL")
            db.execSQL("UPDATE `sales` SET `discountAmountPaise` = CAST(ROUND(`discountAmount` * 100) AS INTEGER) WHERE `discountAmountPaise` IS NULL")
            db.execSQL("UPDATE `sales` SET `totalAmountPaise` = CAST(ROUND(`totalAmount` * 100) AS INTEGER) WHERE `totalAmountPaise` IS NULL")
            db.execSQL("UPDATE `sale_items` SET `unitPricePaise` = CAST(ROUND(`unitPrice` * 100) AS INTEGER) WHERE `unitPricePaise` IS NULL")
            db.execSQL("UPDATE `sale_items` SET `lineTotalPaise` = CAST(ROUND(`lineTotal` * 100) AS INTEGER) WHERE `lineTotalPaise` IS NULL")
            db.execSQL("UPDATE `sale_items` SET `unitCostPaise` = CAST(ROUND(`unitCost` * 100) AS INTEGER) WHERE `unitCostPaise` IS NULL")
        }
        // Asks the products_fts table to regenerate its index from its content. The call is
        // wrapped so that a failure, such as a missing FTS table, does not abort the migration.
        runCatching { db.execSQL("INSERT INTO `products_fts`(`products_fts`) VALUES ('rebuild')") }
    }


    /**
     * Reads the table's column metadata and closes the cursor through use. An empty list means the
     * table does not exist, and every caller treats that as nothing to do.
     */
    internal fun getTableColumns(database: SupportSQLiteDatabase, table: String): List<TableColumn> =
        database.query("PRAGMA table_info(`$table`)").use { c ->
            val nameIdx = c.getColumnIndex("name")
            val typeIdx = c.getColumnIndex("type")
            val nullIdx = c.getColumnIndex("notnull")
            val defaultIdx = c.getColumnIndex("dflt_value")
            val pkIdx = c.getColumnIndex("pk")
            /**
             * This return leaves the whole function from inside the inline use block, and the
             * cursor is still closed.
             */
            if (nameIdx == -1) return emptyList()
            buildList {
                while (c.moveToNext()) {
                    // A blank or missing declared type becomes TEXT, notnull counts only when it
                    // equals 1, and a pk of 0 means the column is outside the primary key.
                    add(
                        TableColumn(
                            name = c.getString(nameIdx),
                            type = if (typeIdx == -1) "TEXT" else c.getString(typeIdx).orEmpty().ifBlank { "TEXT" },
                            notNull = if (nullIdx == -1) false else c.getInt(nullIdx) == 1,
                            defaultValue = if (defaultIdx == -1 || c.isNull(defaultIdx)) null else c.getString(defaultIdx),
                            primaryKeyPosition = if (pkIdx == -1) 0 else c.getInt(pkIdx)
                        )
                    )
                }
            }
        }

    fun rebuildProducts(db: SupportSQLiteDatabase) {
        // Column names are lowercased so the membership checks below can use fixed lowercase
        // literals whatever the stored case.
        val columns = getTableColumns(db, "products").map { it.name.lowercase() }.toSet()
        // Without a products table there is nothing to copy, and creating products_new would leave
        // an orphan table.
        if (columns.isEmpty()) return

        // The target schema must match what productsNeedRebuild expects, including the exact
        // DEFAULT texts, or the probe keeps returning true after the rebuild.
        db.execSQL("""CREATE TABLE IF NOT EXISTS `products_new` (
    `id` TEXT NOT NULL, 
    `shopId` TEXT NOT NULL, 
    `name` TEXT NOT NULL, 
    `sku` TEXT NOT NULL, 
    `barcode` TEXT NOT NULL, 
    `price` REAL NOT NULL, 
    `pricePaise` INTEGER, 
    `purchasePrice` REAL NOT NULL DEFAULT 0.0, 
    `purchasePricePaise` INTEGER, 
    `stockQuantity` REAL NOT NULL, 
    `measurementUnit` TEXT NOT NULL, 
    `imagePath` TEXT NOT NULL, 
    `category` TEXT NOT NULL DEFAULT '', 
    `brand` TEXT NOT NULL DEFAULT '', 
    `isActive` INTEGER NOT NULL, 
    `createdAt` INTEGER NOT NULL, 
    `updatedAt` INTEGER NOT NULL, 
    `syncStatus` TEXT NOT NULL, 
    `parentId` TEXT, 
    `hasVariants` INTEGER NOT NULL DEFAULT 0, 
    `variantAxes` TEXT NOT NULL DEFAULT '', 
    `variantValues` TEXT NOT NULL DEFAULT '', 
    `variantsJson` TEXT, 
    `modifiersJson` TEXT, 
    `imageUrl` TEXT, 
    `itemType` TEXT NOT NULL DEFAULT 'RETAIL', 
    PRIMARY KEY(`id`)
)""")

        // An existing pricePaise column is copied as it is, NULLs included. Only when the column
        // is absent is the value derived from price, e.g. 12.5 becomes 1250.
        val priceExpr = if ("pricepaise" in columns) "`pricePaise`" else "CAST(ROUND(`price` * 100) AS INTEGER)"
        // The old table must already have id, shopId, name, sku, barcode, price, stockQuantity and
        // measurementUnit, because the copy selects them directly. Only the columns handled by
        // these expressions get a fallback when absent.
        val purchasePriceExpr = if ("purchaseprice" in columns) "COALESCE(`purchasePrice`, 0.0)" else "0.0"
        val purchasePricePaiseExpr = if ("purchasepricepaise" in columns) "`purchasePricePaise`" else "NULL"
        val imagePathExpr = if ("imagepath" in columns) "COALESCE(`imagePath`, '')" else "''"
        val categoryExpr = if ("category" in columns) "COALESCE(`category`, '')" else "''"
        val brandExpr = if ("brand" in columns) "COALESCE(`brand`, '')" else "''"
        val isActiveExpr = if ("isactive" in columns) "COALESCE(`isActive`, 1)" else "1"
        // When the source lacks the column, the current time is baked into the SQL as a literal,
        // so every copied row gets the same value. createdAt and updatedAt read the clock
        // separately and can differ by a millisecond.
        val createdAtExpr = if ("createdat" in columns) "`createdAt`" else System.currentTimeMillis().toString()
        val updatedAtExpr = if ("updatedat" in columns) "`updatedAt`" else System.currentTimeMillis().toString()
        val syncStatusExpr = if ("syncstatus" in columns) "COALESCE(`syncStatus`, 'PENDING')" else "'PENDING'"
        // Both the empty string and the four-letter text null become SQL NULL, so rows without a
        // parent share one representation.
        val parentIdExpr = if ("parentid" in columns) {
            "CASE WHEN `parentId` = '' OR `parentId` = 'null' THEN NULL ELSE `parentId` END"
        } else {
            "NULL"
        }
        val hasVariantsExpr = if ("hasvariants" in columns) "COALESCE(`hasVariants`, 0)" else "0"
        val variantAxesExpr = if ("variantaxes" in columns) "COALESCE(`variantAxes`, '')" else "''"
        val variantValuesExpr = if ("variantvalues" in columns) "COALESCE(`variantValues`, '')" else "''"
        val variantsJsonExpr = if ("variantsjson" in columns) "`variantsJson`" else "NULL"
        val modifiersJsonExpr = if ("modifiersjson" in columns) "`modifiersJson`" else "NULL"
        val imageUrlExpr = if ("imageurl" in columns) "`imageUrl`" else "NULL"
        val itemTypeExpr = if ("itemtype" in columns) "COALESCE(`itemType`, 'RETAIL')" else "'RETAIL'"

        // The INSERT list and the SELECT list are positional, so each expression must stay in the
        // same slot as its target column.
        db.execSQL(
            """
            INSERT INTO `products_new` (
                `id`, `shopId`, `name`, `sku`, `barcode`, `price`, `pricePaise`, 
                `purchasePrice`, `purchasePricePaise`, `stockQuantity`, `measurementUnit`, 
                `imagePath`, `category`, `brand`, `isActive`, `createdAt`, `updatedAt`, 
                `syncStatus`, `parentId`, `hasVariants`, `variantAxes`, `variantValues`, 
                `variantsJson`, `modifiersJson`, `imageUrl`, `itemType`
            )
            SELECT 
                `id`, `shopId`, `name`, `sku`, `barcode`, `price`, $priceExpr, 
                $purchasePriceExpr, $purchasePricePaiseExpr, `stockQuantity`, `measurementUnit`, 
                $imagePathExpr, $categoryExpr, $brandExpr, $isActiveExpr, $createdAtExpr, $updatedAtExpr, 
                $syncStatusExpr, $parentIdExpr, $hasVariantsExpr, $variantAxesExpr, $variantValuesExpr, 
                $variantsJsonExpr, $modifiersJsonExpr, $imageUrlExpr, $itemTypeExpr
            FROM `products`
            """.trimIndent()
        )

        // Dropping the table also removes its indexes and triggers, which is why they are all
        // created again below after the rename.
        db.execSQL("DROP TABLE `products`")
        db.execSQL("ALTER TABLE `products_new` RENAME TO `products`")
        // The index names and columns are fixed here, so a schema that expects other indexes must
        // be updated in this list as well.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId` ON `products` (`shopId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_barcode` ON `products` (`shopId`, `barcode`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_sku` ON `products` (`shopId`, `sku`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_name` ON `products` (`shopId`, `name`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_category` ON `products` (`shopId`, `isActive`, `category`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_products_shopId_isActive_parentId` ON `products` (`shopId`, `isActive`, `parentId`)")
        // The four triggers keep products_fts in step with products by mapping each row's rowid to
        // the FTS docid: the old entry is removed before an update or delete, and the new values
        // are inserted after an insert or update.
        db.execSQL("""CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_UPDATE BEFORE UPDATE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END""")
        db.execSQL("""CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_BEFORE_DELETE BEFORE DELETE ON `products` BEGIN DELETE FROM `products_fts` WHERE `docid`=OLD.`rowid`; END""")
        db.execSQL("""CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_UPDATE AFTER UPDATE ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END""")
        db.execSQL("""CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_products_fts_AFTER_INSERT AFTER INSERT ON `products` BEGIN INSERT INTO `products_fts`(`docid`, `name`, `sku`, `barcode`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`sku`, NEW.`barcode`); END""")
        // Copied rows are not given their old rowids, so the existing FTS docids no longer line
        // up, and a full rebuild is needed rather than relying on the triggers alone.
        runCatching { db.execSQL("INSERT INTO `products_fts`(`products_fts`) VALUES ('rebuild')") }
    }

    /**
     * Unlike rebuildProducts, there is no existence check and no fallback per column. The old
     * modifier_groups table must exist and have all six selected columns, or the statement throws.
     */
    fun rebuildModifierGroups(db: SupportSQLiteDatabase) {
        db.execSQL("""CREATE TABLE IF NOT EXISTS `modifier_groups_new` (
    `id` TEXT NOT NULL, 
    `productId` TEXT NOT NULL, 
    `name` TEXT NOT NULL, 
    `isRequired` INTEGER NOT NULL DEFAULT 0, 
    `minSelections` INTEGER NOT NULL DEFAULT 0, 
    `maxSelections` INTEGER NOT NULL DEFAULT 1, 
    PRIMARY KEY(`id`)
)""")

        // COALESCE turns NULLs left by older schemas into the new NOT NULL defaults: isRequired 0,
        // minSelections 0, maxSelections 1.
        db.execSQL("""INSERT INTO `modifier_groups_new` (`id`, `productId`, `name`, `isRequired`, `minSelections`, `maxSelections`)
SELECT `id`, `productId`, `name`, COALESCE(`isRequired`, 0), COALESCE(`minSelections`, 0), COALESCE(`maxSelections`, 1) 
FROM `modifier_groups`""")

        // Drop and rename run only after the copy has succeeded, so an exception above leaves the
        // original table in place.
        db.execSQL("DROP TABLE `modifier_groups`")
        db.execSQL("ALTER TABLE `modifier_groups_new` RENAME TO `modifier_groups`")
    }

    /**
     * The old modifiers table must exist with all five selected columns, and price is copied
     * without a fallback, so a NULL price there fails the NOT NULL constraint.
     */
    fun rebuildModifiers(db: SupportSQLiteDatabase) {
        db.execSQL("""CREATE TABLE IF NOT EXISTS `modifiers_new` (
    `id` TEXT NOT NULL, 
    `groupId` TEXT NOT NULL, 
    `name` TEXT NOT NULL, 
    `price` REAL NOT NULL, 
    `isAvailable` INTEGER NOT NULL DEFAULT 1, 
    PRIMARY KEY(`id`)
)""")

        // A NULL isAvailable becomes 1, so such modifiers end up available.
        db.execSQL("""INSERT INTO `modifiers_new` (`id`, `groupId`, `name`, `price`, `isAvailable`)
SELECT `id`, `groupId`, `name`, `price`, COALESCE(`isAvailable`, 1) 
FROM `modifiers`""")

        db.execSQL("DROP TABLE `modifiers`")
        db.execSQL("ALTER TABLE `modifiers_new` RENAME TO `modifiers`")
    }

    /**
     * The old sale_items table must already contain every selected column, including the three
     * paise columns, so backfillPaiseColumns or an equivalent step has to run first.
     */
    fun rebuildSaleItems(db: SupportSQLiteDatabase) {
        db.execSQL("""CREATE TABLE IF NOT EXISTS `sale_items_new` (
    `id` TEXT NOT NULL, 
    `shopId` TEXT NOT NULL, 
    `saleId` TEXT NOT NULL, 
    `productId` TEXT NOT NULL, 
    `productName` TEXT NOT NULL, 
    `quantity` REAL NOT NULL, 
    `measurementUnit` TEXT NOT NULL, 
    `unitPrice` REAL NOT NULL, 
    `unitPricePaise` INTEGER, 
    `lineTotal` REAL NOT NULL, 
    `lineTotalPaise` INTEGER, 
    `variantId` TEXT, 
    `variantName` TEXT, 
    `modifiersJson` TEXT, 
    `unitCost` REAL NOT NULL DEFAULT 0.0, 
    `unitCostPaise` INTEGER, 
    PRIMARY KEY(`id`)
)""")

        // Only unitCost gets a fallback of 0.0. Every other NOT NULL target column is copied
        // directly and would reject NULLs from the old table.
        db.execSQL("""INSERT INTO `sale_items_new` (
    `id`, `shopId`, `saleId`, `productId`, `productName`, `quantity`, 
    `measurementUnit`, `unitPrice`, `unitPricePaise`, `lineTotal`, 
    `lineTotalPaise`, `variantId`, `variantName`, `modifiersJson`, 
    `unitCost`, `unitCostPaise`
)
SELECT 
    `id`, `shopId`, `saleId`, `productId`, `productName`, `quantity`, 
    `measurementUnit`, `unitPrice`, `unitPricePaise`, `lineTotal`, 
    `lineTotalPaise`, `variantId`, `variantName`, `modifiersJson`, 
    COALESCE(`unitCost`, 0.0), `unitCostPaise`
FROM `sale_items`""")

        // The sale_items indexes go away with the dropped table and are recreated under the same
        // names after the rename.
        db.execSQL("DROP TABLE `sale_items`")
        db.execSQL("ALTER TABLE `sale_items_new` RENAME TO `sale_items`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_shopId` ON `sale_items` (`shopId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_saleId` ON `sale_items` (`saleId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sale_items_productId` ON `sale_items` (`productId`)")
    }

    /**
     * Returns true when products is missing any of the 26 columns of the rebuilt schema, or when
     * one of seven columns has a different default text. Returns false when the table does not
     * exist.
     */
    fun productsNeedRebuild(db: SupportSQLiteDatabase): Boolean {
        val columns = getTableColumns(db, "products")
        if (columns.isEmpty()) return false
        val category = columns.firstOrNull { it.name.equals("category", true) }
        val brand = columns.firstOrNull { it.name.equals("brand", true) }
        val purchasePrice = columns.firstOrNull { it.name.equals("purchasePrice", true) }
        val hasVariants = columns.firstOrNull { it.name.equals("hasVariants", true) }
        val variantAxes = columns.firstOrNull { it.name.equals("variantAxes", true) }
        val variantValues = columns.firstOrNull { it.name.equals("variantValues", true) }
        val itemType = columns.firstOrNull { it.name.equals("itemType", true) }
        val names = columns.map { it.name.lowercase() }.toSet()
        // Any missing name already returns true here, so by the checks below the seven looked-up
        // columns are all present.
        if ((listOf("id", "shopid", "name", "sku", "barcode", "price", "pricepaise", "purchaseprice", "purchasepricepaise", "stockquantity", "measurementunit", "imagepath", "category", "brand", "isactive", "createdat", "updatedat", "syncstatus", "parentid", "hasvariants", "variantaxes", "variantvalues", "variantsjson", "modifiersjson", "imageurl", "itemtype").any { it !in names })) return true
        // The default text must match exactly: a category default of '' together with an itemType
        // default of NULL still returns true. A default written in another form, such as 0 in
        // place of 0.0 for purchasePrice, also counts as a mismatch.
        return category?.defaultValue != "''" || brand?.defaultValue != "''" || purchasePrice?.defaultValue != "0.0" || hasVariants?.defaultValue != "0" || variantAxes?.defaultValue != "''" || variantValues?.defaultValue != "''" || itemType?.defaultValue != "'RETAIL'"
    }

    /**
     * Returns true when isRequired is absent or its default text is not exactly 0. Returns false
     * when the table does not exist.
     */
    fun isModifierGroupsRequiredMismatch(db: SupportSQLiteDatabase): Boolean {
        val columns = getTableColumns(db, "modifier_groups")
        if (columns.isEmpty()) return false
        val isRequired = columns.firstOrNull { it.name.equals("isRequired", true) }
        // A missing isRequired column gives null here, and null differs from 0, so that case also
        // asks for a rebuild.
        return isRequired?.defaultValue != "0"
    }

    /**
     * Returns true when isAvailable is absent or its default text is not exactly 1. Returns false
     * when the table does not exist.
     */
    fun isModifiersAvailableMismatch(db: SupportSQLiteDatabase): Boolean {
        val columns = getTableColumns(db, "modifiers")
        if (columns.isEmpty()) return false
        val isAvailable = columns.firstOrNull { it.name.equals("isAvailable", true) }
        // A missing isAvailable column gives null, which differs from 1, so that case also counts
        // as a mismatch.
        return isAvailable?.defaultValue != "1"
    }

    /**
     * Checks three sale_items columns against the rebuilt schema: unitCost must default to 0.0,
     * while variantId and modifiersJson must have no default.
     */
    fun saleItemsNeedRebuild(db: SupportSQLiteDatabase): Boolean {
        val columns = getTableColumns(db, "sale_items")
        if (columns.isEmpty()) return false
        val unitCost = columns.firstOrNull { it.name.equals("unitCost", true) }
        val variantId = columns.firstOrNull { it.name.equals("variantId", true) }
        val modifiersJson = columns.firstOrNull { it.name.equals("modifiersJson", true) }
        // A missing unitCost column yields null, which differs from 0.0 and returns true. A
        // missing variantId or modifiersJson yields null, which equals null, so their absence
        // alone does not trigger a rebuild.
        return unitCost?.defaultValue != "0.0" || variantId?.defaultValue != null || modifiersJson?.defaultValue != null
    }
}
