/*
 * Runs one SQL statement on the given connection, chosen by action. Action 0 is a ranked product
 * search that returns a list of ProductEntity, action 1 counts completed sales matched by customer
 * or note, and every other value runs an UPDATE on one sale row. The same fields feed every
 * branch, but their meaning changes with action. In action 0, query is the search text and
 * exactValue is the full-text term. In action 1, query is a customer id and exactValue is a note
 * fragment. Each branch closes its statement through use before returning.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow

import com.oblelin.datafleepos.data.local.entity.ProductEntity

/**
 * Runs one of several product or sale statements on a database connection; [action] picks the statement.
 */
class ShopQueryTask(
    val action: Int,
    val shopId: String,
    val query: String?,
    val exactValue: String?,
) : (Any?) -> Any? {

    /**
     * The return type depends on action: a List<ProductEntity> for 0, an Int for 1 and Unit
     * otherwise, so callers must know which action they built. A connection that is not a SQLiteConnection
     * throws ClassCastException in every branch.
     */
    override fun invoke(connection: Any?): Any {
        return when (action) {
            // Keeps only this shop's rows whose parentId is SQL NULL, empty text or the literal
            // text 'null', so variant rows never appear alone. ORDER BY ranks an exact barcode as
            // 0, an exact sku as 1, a name prefix as 2, a full-text hit as 3 and any other match
            // as 4, with name breaking ties. For query "12", barcode "12" comes before name "12
            // Pens", which comes before sku "A12".
            0 -> {
                val conn = connection as SQLiteConnection
                conn.prepare(
                    """
        SELECT * FROM products
        WHERE shopId = ?
          AND (parentId IS NULL OR parentId = '' OR parentId = 'null')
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
        """
                ).use { statement ->
                    statement.bindText(1, shopId)
                    // A null query throws NullPointerException here, before any row is read.
                    // Positions 2–4 are the exact barcode, exact sku and name-prefix tests.
                    statement.bindText(2, query!!)
                    statement.bindText(3, query)
                    statement.bindText(4, query)
                    // Positions 5–7 belong to the full-text test. A null exactValue makes '? IS
                    // NOT NULL' false, and an empty one makes '? != ''' false, so either way the
                    // MATCH subquery is skipped.
                    if (exactValue == null) statement.bindNull(5) else statement.bindText(5, exactValue)
                    if (exactValue == null) statement.bindNull(6) else statement.bindText(6, exactValue)
                    if (exactValue == null) statement.bindNull(7) else statement.bindText(7, exactValue)
                    // Positions 8–10 are the substring tests on barcode, sku and name, and 11–13
                    // repeat the exact and prefix tests inside ORDER BY, so all six take query.
                    statement.bindText(8, query)
                    statement.bindText(9, query)
                    statement.bindText(10, query)
                    statement.bindText(11, query)
                    statement.bindText(12, query)
                    statement.bindText(13, query)
                    // Positions 14–16 mirror 5–7 for rank 3, so without an exactValue no row gets
                    // rank 3.
                    if (exactValue == null) statement.bindNull(14) else statement.bindText(14, exactValue)
                    if (exactValue == null) statement.bindNull(15) else statement.bindText(15, exactValue)
                    if (exactValue == null) statement.bindNull(16) else statement.bindText(16, exactValue)
                    // Column positions are looked up by name once before the loop, so the mapping
                    // does not depend on the column order behind SELECT *.
                    val idIdx = getColumnIndexOrThrow(statement, "id")
                    val shopIdIdx = getColumnIndexOrThrow(statement, "shopId")
                    val nameIdx = getColumnIndexOrThrow(statement, "name")
                    val skuIdx = getColumnIndexOrThrow(statement, "sku")
                    val barcodeIdx = getColumnIndexOrThrow(statement, "barcode")
                    val priceIdx = getColumnIndexOrThrow(statement, "price")
                    val pricePaiseIdx = getColumnIndexOrThrow(statement, "pricePaise")
                    val purchasePriceIdx = getColumnIndexOrThrow(statement, "purchasePrice")
                    val purchasePricePaiseIdx = getColumnIndexOrThrow(statement, "purchasePricePaise")
                    val stockQuantityIdx = getColumnIndexOrThrow(statement, "stockQuantity")
                    val measurementUnitIdx = getColumnIndexOrThrow(statement, "measurementUnit")
                    val imagePathIdx = getColumnIndexOrThrow(statement, "imagePath")
                    val categoryIdx = getColumnIndexOrThrow(statement, "category")
                    val brandIdx = getColumnIndexOrThrow(statement, "brand")
                    val isActiveIdx = getColumnIndexOrThrow(statement, "isActive")
                    val createdAtIdx = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIdx = getColumnIndexOrThrow(statement, "updatedAt")
                    val syncStatusIdx = getColumnIndexOrThrow(statement, "syncStatus")
                    val parentIdIdx = getColumnIndexOrThrow(statement, "parentId")
                    val hasVariantsIdx = getColumnIndexOrThrow(statement, "hasVariants")
                    val variantAxesIdx = getColumnIndexOrThrow(statement, "variantAxes")
                    val variantValuesIdx = getColumnIndexOrThrow(statement, "variantValues")
                    val variantsJsonIdx = getColumnIndexOrThrow(statement, "variantsJson")
                    val modifiersJsonIdx = getColumnIndexOrThrow(statement, "modifiersJson")
                    val imageUrlIdx = getColumnIndexOrThrow(statement, "imageUrl")
                    val itemTypeIdx = getColumnIndexOrThrow(statement, "itemType")
                    val destination = ArrayList<ProductEntity>()
                    // Columns checked with isNull become Kotlin nulls, and the rest are read
                    // directly. isActive and hasVariants are true for any non-zero value, so 2
                    // gives true.
                    while (statement.step()) {
                        destination.add(
                            ProductEntity(
                                id = statement.getText(idIdx),
                                shopId = statement.getText(shopIdIdx),
                                name = statement.getText(nameIdx),
                                sku = statement.getText(skuIdx),
                                barcode = statement.getText(barcodeIdx),
                                price = statement.getDouble(priceIdx),
                                pricePaise = if (statement.isNull(pricePaiseIdx)) null else statement.getLong(pricePaiseIdx),
                                purchasePrice = statement.getDouble(purchasePriceIdx),
                                purchasePricePaise = if (statement.isNull(purchasePricePaiseIdx)) null else statement.getLong(purchasePricePaiseIdx),
                                stockQuantity = statement.getDouble(stockQuantityIdx),
                                measurementUnit = statement.getText(measurementUnitIdx),
                                imagePath = statement.getText(imagePathIdx),
                                category = statement.getText(categoryIdx),
                                brand = statement.getText(brandIdx),
                                isActive = statement.getLong(isActiveIdx).toInt() != 0,
                                createdAt = statement.getLong(createdAtIdx),
                                updatedAt = statement.getLong(updatedAtIdx),
                                syncStatus = statement.getText(syncStatusIdx),
                                parentId = if (statement.isNull(parentIdIdx)) null else statement.getText(parentIdIdx),
                                hasVariants = statement.getLong(hasVariantsIdx).toInt() != 0,
                                variantAxes = statement.getText(variantAxesIdx),
                                variantValues = statement.getText(variantValuesIdx),
                                variantsJson = if (statement.isNull(variantsJsonIdx)) null else statement.getText(variantsJsonIdx),
                                modifiersJson = if (statement.isNull(modifiersJsonIdx)) null else statement.getText(modifiersJsonIdx),
                                imageUrl = if (statement.isNull(imageUrlIdx)) null else statement.getText(imageUrlIdx),
                                itemType = statement.getText(itemTypeIdx),
                            )
                        )
                    }
                    destination
                }
            }
            // Counts a shop's COMPLETED sales that match the customer id in query or contain the
            // fragment in the note. Spaces, '-', '+', '(' and ')' are removed from the note first,
            // so '(12) 34-5' becomes '12345' and matches '234'. exactValue is not stripped, so a
            // fragment containing any of those characters never matches here.
            1 -> {
                val conn = connection as SQLiteConnection
                conn.prepare(
                    """
        SELECT COUNT(*) FROM sales
        WHERE shopId = ?
          AND (
              (? IS NOT NULL AND customerId = ?)
              OR (
                  ? != ''
                  AND REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(COALESCE(note, ''), ' ', ''), '-', ''), '+', ''), '(', ''), ')', '') LIKE '%' || ? || '%'
              )
          )
          AND status = 'COMPLETED'
        """
                ).use { statement ->
                    statement.bindText(1, shopId)
                    // A null query binds NULL at positions 2 and 3, so only the note test can
                    // match.
                    if (query == null) statement.bindNull(2) else statement.bindText(2, query)
                    if (query == null) statement.bindNull(3) else statement.bindText(3, query)
                    // exactValue must be non-null here. An empty string turns the note test off
                    // and leaves only the customer test.
                    statement.bindText(4, exactValue!!)
                    statement.bindText(5, exactValue)
                    // COUNT(*) always yields one row, and 0 is the fallback when none is read.
                    if (statement.step()) statement.getLong(0).toInt() else 0
                }
            }
            // This branch, 3 and the default all apply !! to query and exactValue, so both must be
            // non-null. Each sets syncStatus to 'PENDING' and returns Unit, not a row count.
            2 -> {
                val conn = connection as SQLiteConnection
                conn.prepare("UPDATE sales SET paymentStatus = ?, syncStatus = 'PENDING' WHERE shopId = ? AND id = ?").use { statement ->
                    statement.bindText(1, shopId)
                    statement.bindText(2, query!!)
                    statement.bindText(3, exactValue!!)
                    statement.step()
                }
                Unit
            }
            // Sets paymentMode to 'PAY_LATER' and paymentStatus to 'UNPAID' in the same write.
            3 -> {
                val conn = connection as SQLiteConnection
                conn.prepare(
                    "UPDATE sales SET customerId = ?, paymentMode = 'PAY_LATER', paymentStatus = 'UNPAID', syncStatus = 'PENDING' WHERE shopId = ? AND id = ?"
                ).use { statement ->
                    statement.bindText(1, shopId)
                    statement.bindText(2, query!!)
                    statement.bindText(3, exactValue!!)
                    statement.step()
                }
                Unit
            }
            else -> {
                // Any action above 3, or any negative one, lands here and changes status, the
                // column that action 1 filters on with 'COMPLETED'.
                val conn = connection as SQLiteConnection
                conn.prepare("UPDATE sales SET status = ?, syncStatus = 'PENDING' WHERE shopId = ? AND id = ?").use { statement ->
                    statement.bindText(1, shopId)
                    statement.bindText(2, query!!)
                    statement.bindText(3, exactValue!!)
                    statement.step()
                }
                Unit
            }
        }
    }
}
