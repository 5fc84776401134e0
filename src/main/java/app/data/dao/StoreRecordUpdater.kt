/*
 * Runs one of five statements on an open connection, chosen by kind. Kinds 0 and 1 update a
 * category or product image path under a guard, and kind 2 runs a ranked product search that
 * returns List<ProductEntity>. Kind 3 updates a sale's customer and note, and any other kind
 * updates one sale item's status. The four constructor values take different roles in each kind.
 * The update branches return Unit, so every branch yields a value for Any?, and use closes each
 * statement after it steps.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.ProductEntity

/**
 * The non-null assertions mark which values each kind needs. Passing null where a branch uses !!
 * throws NullPointerException before the statement steps.
 */
class StoreRecordUpdater(
    val kind: Int,
    val primaryValue: String?,
    val scope: String?,
    val key: String,
    val extraValue: String?,
) : (SQLiteConnection) -> Any? {

    override fun invoke(connection: SQLiteConnection): Any? {
        return when (kind) {
            0 -> {
                // Sets the category's imageUrl only while localImagePath still equals extraValue.
                // If the local image was replaced in the meantime, no row updates.
                connection.prepare(
                    "UPDATE categories SET imageUrl = ? WHERE shopId = ? AND id = ? AND localImagePath = ?"
                ).use {
                    it.bindText(1, primaryValue!!)
                    it.bindText(2, scope!!)
                    it.bindText(3, key)
                    it.bindText(4, extraValue!!)
                    it.step()
                }
                Unit
            }
            1 -> {
                // Works as a compare-and-set on imagePath: the new path in primaryValue is written
                // only if the current path equals extraValue.
                connection.prepare(
                    "UPDATE products SET imagePath = ? WHERE shopId = ? AND id = ? AND imagePath = ?"
                ).use {
                    it.bindText(1, primaryValue!!)
                    it.bindText(2, scope!!)
                    it.bindText(3, key)
                    it.bindText(4, extraValue!!)
                    it.step()
                }
                Unit
            }
            2 -> {
                // Searches one shop's active top-level products; a parentId that is NULL, empty or
                // the text 'null' counts as top level. Results can be limited to one category,
                // compared without case. A product matches on exact barcode or sku, a name prefix,
                // a full-text hit, or a substring of barcode, sku or name. Ranking puts exact
                // barcode first, then exact sku, name prefix, full-text hit, and all other matches
                // last, with ties ordered by name.
                connection.prepare(
                    """
        SELECT * FROM products
        WHERE shopId = ?
          AND isActive = 1
          AND (parentId IS NULL OR parentId = '' OR parentId = 'null')
          AND (? IS NULL OR category = ? COLLATE NOCASE)
          AND (
            barcode = ?
            OR sku = ?
            OR name LIKE ? || '%' COLLATE NOCASE
            OR (? IS NOT NULL AND ? != '' AND rowid IN (SELECT docid FROM products_fts WHERE products_fts MATCH ?))
            OR barcode LIKE '%' || ? || '%'
            OR sku LIKE '%' || ? || '%' COLLATE NOCASE
            OR name LIKE '%' || ? || '%' COLLATE NOCASE
          )
        ORDER BY
          CASE
            WHEN barcode = ? THEN 0
            WHEN sku = ? THEN 1
            WHEN name LIKE ? || '%' COLLATE NOCASE THEN 2
            WHEN ? IS NOT NULL AND ? != '' AND rowid IN (SELECT docid FROM products_fts WHERE products_fts MATCH ?) THEN 3
            ELSE 4
          END,
          name ASC
        LIMIT ?
        """.trimIndent()
                ).use { statement ->
                    statement.bindText(1, primaryValue!!)
                    // Slots 2 and 3 both take the category. A null scope makes ? IS NULL true,
                    // which turns the category filter off.
                    if (scope == null) statement.bindNull(2) else statement.bindText(2, scope)
                    if (scope == null) statement.bindNull(3) else statement.bindText(3, scope)
                    // key fills slots 4 to 6 for the exact barcode, exact sku and name prefix
                    // tests.
                    statement.bindText(4, key)
                    statement.bindText(5, key)
                    statement.bindText(6, key)
                    // extraValue is the full-text MATCH expression and is bound three times. When
                    // it is null or empty, the ? IS NOT NULL AND ? != '' test is false, so the
                    // products_fts subquery adds no matches.
                    if (extraValue == null) statement.bindNull(7) else statement.bindText(7, extraValue)
                    if (extraValue == null) statement.bindNull(8) else statement.bindText(8, extraValue)
                    if (extraValue == null) statement.bindNull(9) else statement.bindText(9, extraValue)
                    // Slots 10 to 12 are the substring tests, and slots 13 to 15 are the first
                    // three ranking cases. Example: with key '123', a product with barcode '123'
                    // ranks 0, one named '123 Cola' ranks 2, and one with barcode '9912345' ranks
                    // 4.
                    statement.bindText(10, key)
                    statement.bindText(11, key)
                    statement.bindText(12, key)
                    statement.bindText(13, key)
                    statement.bindText(14, key)
                    statement.bindText(15, key)
                    // Slots 16 to 18 repeat the full-text expression for ranking case 3, so they
                    // must be bound exactly like slots 7 to 9.
                    if (extraValue == null) statement.bindNull(16) else statement.bindText(16, extraValue)
                    if (extraValue == null) statement.bindNull(17) else statement.bindText(17, extraValue)
                    if (extraValue == null) statement.bindNull(18) else statement.bindText(18, extraValue)
                    // A negative LIMIT means no limit in SQLite.
                    statement.bindLong(19, (-1).toLong())

                    // Indexes are found by name once, so a missing column throws before any row is
                    // mapped.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                    val nameIndex = getColumnIndexOrThrow(statement, "name")
                    val skuIndex = getColumnIndexOrThrow(statement, "sku")
                    val barcodeIndex = getColumnIndexOrThrow(statement, "barcode")
                    val priceIndex = getColumnIndexOrThrow(statement, "price")
                    val pricePaiseIndex = getColumnIndexOrThrow(statement, "pricePaise")
                    val purchasePriceIndex = getColumnIndexOrThrow(statement, "purchasePrice")
                    val purchasePricePaiseIndex = getColumnIndexOrThrow(statement, "purchasePricePaise")
                    val stockQuantityIndex = getColumnIndexOrThrow(statement, "stockQuantity")
                    val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurementUnit")
                    val imagePathIndex = getColumnIndexOrThrow(statement, "imagePath")
                    val categoryIndex = getColumnIndexOrThrow(statement, "category")
                    val brandIndex = getColumnIndexOrThrow(statement, "brand")
                    val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                    val parentIdIndex = getColumnIndexOrThrow(statement, "parentId")
                    val hasVariantsIndex = getColumnIndexOrThrow(statement, "hasVariants")
                    val variantAxesIndex = getColumnIndexOrThrow(statement, "variantAxes")
                    val variantValuesIndex = getColumnIndexOrThrow(statement, "variantValues")
                    val variantsJsonIndex = getColumnIndexOrThrow(statement, "variantsJson")
                    val modifiersJsonIndex = getColumnIndexOrThrow(statement, "modifiersJson")
                    val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                    val itemTypeIndex = getColumnIndexOrThrow(statement, "itemType")

                    buildList {
                        while (statement.step()) {
                            // isActive and hasVariants are stored as integers, and any non-zero
                            // value becomes true. Nullable text columns are checked with isNull,
                            // so NULL stays null.
                            add(
                                ProductEntity(
                                    id = statement.getText(idIndex),
                                    shopId = statement.getText(shopIdIndex),
                                    name = statement.getText(nameIndex),
                                    sku = statement.getText(skuIndex),
                                    barcode = statement.getText(barcodeIndex),
                                    price = statement.getDouble(priceIndex),
                                    pricePaise = if (statement.isNull(pricePaiseIndex)) null else statement.getLong(pricePaiseIndex),
                                    purchasePrice = statement.getDouble(purchasePriceIndex),
                                    purchasePricePaise = if (statement.isNull(purchasePricePaiseIndex)) null else statement.getLong(purchasePricePaiseIndex),
                                    stockQuantity = statement.getDouble(stockQuantityIndex),
                                    measurementUnit = statement.getText(measurementUnitIndex),
                                    imagePath = statement.getText(imagePathIndex),
                                    category = statement.getText(categoryIndex),
                                    brand = statement.getText(brandIndex),
                                    isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                    createdAt = statement.getLong(createdAtIndex),
                                    updatedAt = statement.getLong(updatedAtIndex),
                                    syncStatus = statement.getText(syncStatusIndex),
                                    parentId = statement.isNull(parentIdIndex).let { if (it) null else statement.getText(parentIdIndex) },
                                    hasVariants = statement.getLong(hasVariantsIndex).toInt() != 0,
                                    variantAxes = statement.getText(variantAxesIndex),
                                    variantValues = statement.getText(variantValuesIndex),
                                    variantsJson = if (statement.isNull(variantsJsonIndex)) null else statement.getText(variantsJsonIndex),
                                    modifiersJson = if (statement.isNull(modifiersJsonIndex)) null else statement.getText(modifiersJsonIndex),
                                    imageUrl = statement.isNull(imageUrlIndex).let { if (it) null else statement.getText(imageUrlIndex) },
                                    itemType = statement.getText(itemTypeIndex)
                                )
                            )
                        }
                    }
                }
            }
            3 -> {
                // In this kind, key is the shop id and extraValue is the sale id. primaryValue
                // becomes customerId and scope becomes note, each written as NULL when null, and
                // the sale goes back to PENDING.
                connection.prepare(
                    "UPDATE sales SET customerId = ?, note = ?, syncStatus = 'PENDING' WHERE shopId = ? AND id = ?"
                ).use {
                    if (primaryValue == null) it.bindNull(1) else it.bindText(1, primaryValue)
                    if (scope == null) it.bindNull(2) else it.bindText(2, scope)
                    it.bindText(3, key)
                    it.bindText(4, extraValue!!)
                    it.step()
                }
                Unit
            }
            else -> {
                // Sets itemStatus from primaryValue on one sale item, scoped by shop (scope), sale
                // (key) and item id (extraValue).
                connection.prepare(
                    "UPDATE sale_items SET itemStatus = ? WHERE shopId = ? AND saleId = ? AND id = ?"
                ).use {
                    it.bindText(1, primaryValue!!)
                    it.bindText(2, scope!!)
                    it.bindText(3, key)
                    it.bindText(4, extraValue!!)
                    it.step()
                }
                Unit
            }
        }
    }
}
