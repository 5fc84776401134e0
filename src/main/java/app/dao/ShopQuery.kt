/*
 * Runs one of a fixed set of reads and deletes against a local SQLite database. An integer code
 * picks the query, and a single string is the parameter. The caller builds a ShopQuery with the
 * string and the code, then calls it with a SQLiteConnection, or with a Pair for code 0. The
 * result is untyped, and its real type depends on the code. Every database branch follows the same
 * path: prepare one statement, bind the string (and sometimes a fixed limit), resolve column
 * positions, step through the rows while mapping each one into an entity or a scalar, and let use
 * close the statement. No state is kept between calls beyond the two constructor values.
 */
package app.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.model.CustomerBalance
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.NotificationEntity

/**
 * The constructor string is called shopId, but depending on queryId it is bound as a shop id, a
 * customer id, a barcode, a search term or a notification id. queryId is fixed for the life of the
 * object and selects the branch in invoke. Because the class implements (Any?) -> Any?, an
 * instance can be passed anywhere such a function is expected. The caller must cast the result to
 * the type its code produces.
 */
class ShopQuery(private val shopId: String, private val queryId: Int) : (Any?) -> Any? {
    /**
     * Dispatches on queryId. Codes 1 and 2 share one branch, and any code outside 0..28, negatives
     * included, falls through to the notification lookup at the end. Each branch casts its own
     * argument, so passing the wrong kind of object throws ClassCastException before any SQL runs.
     * Result types are: Boolean for 0; one entity or null for 1, 2, 12, 26 and the fallback; a
     * List for the row readers; Int for 13; Long for 17 and 22; Double for 23; and Unit for the
     * deletes.
     */
    override fun invoke(connection: Any?): Any? {
        return when (queryId) {
            0 -> {
                // Code 0 never touches a database. It casts the argument to a Pair and returns
                // whether its first value equals the stored string. Kotlin == is structural
                // equality, so two distinct string objects with the same characters compare true.
                val key = connection as Pair<*, *>
                key.first == shopId
            }

            // Codes 1 and 2 fetch the shop's open cash shift. The filter on status 'OPEN', the
            // descending sort on openedAt and LIMIT 1 together mean that when several shifts are
            // open at once, only the most recently opened one comes back. The status match is
            // exact: under the default collation, text = is case-sensitive, so a row stored as
            // 'open' would not match.
            1, 2 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM cash_shifts WHERE shopId = ? AND status = 'OPEN' ORDER BY openedAt DESC LIMIT 1",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Column positions are resolved by name once, before the first step, so the
                // mapping does not depend on the table's physical column order.
                // getColumnIndexOrThrow throws when a named column is missing from the result, so
                // a schema mismatch fails here rather than producing a wrong read later.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val openedAtIndex = getColumnIndexOrThrow(statement, "openedAt")
                val openingFloatIndex = getColumnIndexOrThrow(statement, "openingFloat")
                // The money values come in pairs. openingFloat is read as a non-null Double, while
                // openingFloatPaise is a nullable Long. A row whose Long column is NULL therefore
                // maps to null here rather than 0.
                val openingFloatPaiseIndex = getColumnIndexOrThrow(statement, "openingFloatPaise")
                // closedAt and the computed totals that follow are all optional. Each is checked
                // with isNull before reading, because a plain getLong or getDouble on a NULL
                // column would not give null, so the entity could not tell a missing value from
                // zero.
                val closedAtIndex = getColumnIndexOrThrow(statement, "closedAt")
                val cashSalesIndex = getColumnIndexOrThrow(statement, "cashSales")
                val cashExpensesIndex = getColumnIndexOrThrow(statement, "cashExpenses")
                val expectedCashIndex = getColumnIndexOrThrow(statement, "expectedCash")
                val countedCashIndex = getColumnIndexOrThrow(statement, "countedCash")
                val countedCashPaiseIndex = getColumnIndexOrThrow(statement, "countedCashPaise")
                // status, cashierId and note are read with getText and no null check, so the
                // mapping treats them as always present in every cash_shifts row.
                val statusIndex = getColumnIndexOrThrow(statement, "status")
                val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                // syncStatus is the last column resolved. The sixteen lookups above must stay in
                // step with the sixteen constructor arguments below.
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // A single step() is enough because the SQL returns at most one row. When the shop
                // has no open shift, step() returns false and the branch falls to the else.
                if (statement.step()) {
                    CashShiftEntity(
                        id = statement.getText(idIndex),
                        shopId = statement.getText(shopIdIndex),
                        openedAt = statement.getLong(openedAtIndex),
                        openingFloat = statement.getDouble(openingFloatIndex),
                        openingFloatPaise = if (statement.isNull(openingFloatPaiseIndex)) null else statement.getLong(openingFloatPaiseIndex),
                        closedAt = if (statement.isNull(closedAtIndex)) null else statement.getLong(closedAtIndex),
                        cashSales = if (statement.isNull(cashSalesIndex)) null else statement.getDouble(cashSalesIndex),
                        cashExpenses = if (statement.isNull(cashExpensesIndex)) null else statement.getDouble(cashExpensesIndex),
                        expectedCash = if (statement.isNull(expectedCashIndex)) null else statement.getDouble(expectedCashIndex),
                        countedCash = if (statement.isNull(countedCashIndex)) null else statement.getDouble(countedCashIndex),
                        countedCashPaise = if (statement.isNull(countedCashPaiseIndex)) null else statement.getLong(countedCashPaiseIndex),
                        status = statement.getText(statusIndex),
                        cashierId = statement.getText(cashierIdIndex),
                        note = statement.getText(noteIndex),
                        createdAt = statement.getLong(createdAtIndex),
                        syncStatus = statement.getText(syncStatusIndex),
                    )
                } else {
                    // The caller gets null, not an exception, when no open shift exists, and must
                    // handle that case.
                    null
                }
            }

            // Code 3 lists the shop's closed shifts, newest close first. Shifts sharing the same
            // closedAt come back in no defined order relative to each other.
            3 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM cash_shifts WHERE shopId = ? AND status = 'CLOSED' ORDER BY closedAt DESC LIMIT ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The cap of 20 is bound as the second parameter rather than written into the SQL.
                // For example, a shop with 35 closed shifts gets the 20 with the latest closedAt,
                // and the other 15 are not returned.
                statement.bindLong(2, 20)
                // The same sixteen columns as the open-shift branch are resolved, and the row
                // mapping below is identical. A column added to cash_shifts has to be added in all
                // three shift branches.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val openedAtIndex = getColumnIndexOrThrow(statement, "openedAt")
                val openingFloatIndex = getColumnIndexOrThrow(statement, "openingFloat")
                val openingFloatPaiseIndex = getColumnIndexOrThrow(statement, "openingFloatPaise")
                val closedAtIndex = getColumnIndexOrThrow(statement, "closedAt")
                val cashSalesIndex = getColumnIndexOrThrow(statement, "cashSales")
                val cashExpensesIndex = getColumnIndexOrThrow(statement, "cashExpenses")
                val expectedCashIndex = getColumnIndexOrThrow(statement, "expectedCash")
                val countedCashIndex = getColumnIndexOrThrow(statement, "countedCash")
                val countedCashPaiseIndex = getColumnIndexOrThrow(statement, "countedCashPaise")
                val statusIndex = getColumnIndexOrThrow(statement, "status")
                val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // buildList collects every row that step() yields. A shop with no closed shifts
                // gets an empty list, never null.
                buildList {
                    // Each step() moves to the next row and returns false once the rows run out,
                    // which ends the loop. The entity is built from the current row before the
                    // next step replaces it.
                    while (statement.step()) {
                        add(
                            CashShiftEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                openedAt = statement.getLong(openedAtIndex),
                                openingFloat = statement.getDouble(openingFloatIndex),
                                openingFloatPaise = if (statement.isNull(openingFloatPaiseIndex)) null else statement.getLong(openingFloatPaiseIndex),
                                closedAt = if (statement.isNull(closedAtIndex)) null else statement.getLong(closedAtIndex),
                                cashSales = if (statement.isNull(cashSalesIndex)) null else statement.getDouble(cashSalesIndex),
                                cashExpenses = if (statement.isNull(cashExpensesIndex)) null else statement.getDouble(cashExpensesIndex),
                                expectedCash = if (statement.isNull(expectedCashIndex)) null else statement.getDouble(expectedCashIndex),
                                countedCash = if (statement.isNull(countedCashIndex)) null else statement.getDouble(countedCashIndex),
                                countedCashPaise = if (statement.isNull(countedCashPaiseIndex)) null else statement.getLong(countedCashPaiseIndex),
                                status = statement.getText(statusIndex),
                                cashierId = statement.getText(cashierIdIndex),
                                note = statement.getText(noteIndex),
                                createdAt = statement.getLong(createdAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 4 returns every shift for the shop regardless of status, oldest opening first.
            // There is no LIMIT, so the list grows with the shop's whole shift history.
            4 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM cash_shifts WHERE shopId = ? ORDER BY openedAt ASC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same column set and mapping as codes 1 to 3. Only the filter and the ordering
                // differ.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val openedAtIndex = getColumnIndexOrThrow(statement, "openedAt")
                val openingFloatIndex = getColumnIndexOrThrow(statement, "openingFloat")
                val openingFloatPaiseIndex = getColumnIndexOrThrow(statement, "openingFloatPaise")
                val closedAtIndex = getColumnIndexOrThrow(statement, "closedAt")
                val cashSalesIndex = getColumnIndexOrThrow(statement, "cashSales")
                val cashExpensesIndex = getColumnIndexOrThrow(statement, "cashExpenses")
                val expectedCashIndex = getColumnIndexOrThrow(statement, "expectedCash")
                val countedCashIndex = getColumnIndexOrThrow(statement, "countedCash")
                val countedCashPaiseIndex = getColumnIndexOrThrow(statement, "countedCashPaise")
                val statusIndex = getColumnIndexOrThrow(statement, "status")
                val cashierIdIndex = getColumnIndexOrThrow(statement, "cashierId")
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // An empty history yields an empty list.
                buildList {
                    while (statement.step()) {
                        add(
                            CashShiftEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                openedAt = statement.getLong(openedAtIndex),
                                openingFloat = statement.getDouble(openingFloatIndex),
                                openingFloatPaise = if (statement.isNull(openingFloatPaiseIndex)) null else statement.getLong(openingFloatPaiseIndex),
                                closedAt = if (statement.isNull(closedAtIndex)) null else statement.getLong(closedAtIndex),
                                cashSales = if (statement.isNull(cashSalesIndex)) null else statement.getDouble(cashSalesIndex),
                                cashExpenses = if (statement.isNull(cashExpensesIndex)) null else statement.getDouble(cashExpensesIndex),
                                expectedCash = if (statement.isNull(expectedCashIndex)) null else statement.getDouble(expectedCashIndex),
                                countedCash = if (statement.isNull(countedCashIndex)) null else statement.getDouble(countedCashIndex),
                                countedCashPaise = if (statement.isNull(countedCashPaiseIndex)) null else statement.getLong(countedCashPaiseIndex),
                                status = statement.getText(statusIndex),
                                cashierId = statement.getText(cashierIdIndex),
                                note = statement.getText(noteIndex),
                                createdAt = statement.getLong(createdAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 5 reads category labels straight from the products table, not from categories.
            // DISTINCT collapses repeats, and NULL and empty strings are excluded so no blank
            // entry appears. Only active products count, so a label used only by inactive products
            // is dropped. DISTINCT compares case-sensitively, so 'Snacks' and 'snacks' both
            // appear. There is no ORDER BY, so the order is whatever SQLite produces.
            5 -> (connection as SQLiteConnection).prepare(
                "SELECT DISTINCT category FROM products WHERE shopId = ? AND isActive = 1 AND category IS NOT NULL AND category != ''"
            ).use { statement ->
                statement.bindText(1, shopId)
                buildList {
                    while (statement.step()) {
                        // The query selects a single column, so position 0 is read directly
                        // without a name lookup.
                        add(statement.getText(0))
                    }
                }
            }

            // Code 6 removes every category row belonging to the shop in one statement. Rows of
            // other shops are untouched.
            6 -> (connection as SQLiteConnection).prepare(
                "DELETE FROM categories WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // One step() executes the DELETE. It produces no rows, so its Boolean result is
                // not used.
                statement.step()
                // Unit is returned explicitly so that the branch value, and therefore the result
                // of use, is Unit instead of the Boolean from step().
                Unit
            }

            // Code 7 lists all of the shop's categories, active or not, ordered by sortOrder and
            // then by name. The name comparison uses the default binary collation, so uppercase
            // sorts before lowercase. Within one sortOrder, 'Banana' comes before 'apple'.
            7 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM categories WHERE shopId = ? ORDER BY sortOrder ASC, name ASC"
            ).use { statement ->
                statement.bindText(1, shopId)
                // Twelve columns are resolved here. The same set is used by codes 8, 9 and 11,
                // whose mappings match this one.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                // imageUrl, localImagePath, colorHex and iconName are optional and become null
                // when their column is NULL. The ids, name, timestamps and syncStatus are read
                // unconditionally.
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val localImagePathIndex = getColumnIndexOrThrow(statement, "localImagePath")
                val colorHexIndex = getColumnIndexOrThrow(statement, "colorHex")
                val iconNameIndex = getColumnIndexOrThrow(statement, "iconName")
                // sortOrder is stored as an integer, read as a Long and narrowed with toInt().
                val sortOrderIndex = getColumnIndexOrThrow(statement, "sortOrder")
                // isActive is stored as an integer. Any non-zero value maps to true, so 1, 2 and
                // -1 all read as active, and only 0 reads as inactive.
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // Rows are collected in query order. No rows gives an empty list.
                buildList {
                    while (statement.step()) {
                        add(
                            CategoryEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                                localImagePath = if (statement.isNull(localImagePathIndex)) null else statement.getText(localImagePathIndex),
                                colorHex = if (statement.isNull(colorHexIndex)) null else statement.getText(colorHexIndex),
                                iconName = if (statement.isNull(iconNameIndex)) null else statement.getText(iconNameIndex),
                                sortOrder = statement.getLong(sortOrderIndex).toInt(),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 8 returns the categories whose syncStatus is anything other than 'SYNCED',
            // active or not, in no defined order. Under SQL comparison rules, a NULL syncStatus
            // does not satisfy != and is left out. The string match is exact, so 'synced' in
            // lowercase counts as unsynced.
            8 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM categories WHERE shopId = ? AND syncStatus != 'SYNCED'",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same columns and mapping as code 7. Only the WHERE clause differs.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val localImagePathIndex = getColumnIndexOrThrow(statement, "localImagePath")
                val colorHexIndex = getColumnIndexOrThrow(statement, "colorHex")
                val iconNameIndex = getColumnIndexOrThrow(statement, "iconName")
                val sortOrderIndex = getColumnIndexOrThrow(statement, "sortOrder")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                buildList {
                    while (statement.step()) {
                        add(
                            CategoryEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                                localImagePath = if (statement.isNull(localImagePathIndex)) null else statement.getText(localImagePathIndex),
                                colorHex = if (statement.isNull(colorHexIndex)) null else statement.getText(colorHexIndex),
                                iconName = if (statement.isNull(iconNameIndex)) null else statement.getText(iconNameIndex),
                                sortOrder = statement.getLong(sortOrderIndex).toInt(),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 9 returns only active categories. Names are sorted with NOCASE, so within one
            // sortOrder 'apple' now comes before 'Banana', unlike the binary ordering of code 7.
            9 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM categories WHERE shopId = ? AND isActive = 1 ORDER BY sortOrder ASC, name COLLATE NOCASE ASC"
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same columns and mapping as code 7. isActive will read as true for every row
                // because of the filter.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val localImagePathIndex = getColumnIndexOrThrow(statement, "localImagePath")
                val colorHexIndex = getColumnIndexOrThrow(statement, "colorHex")
                val iconNameIndex = getColumnIndexOrThrow(statement, "iconName")
                val sortOrderIndex = getColumnIndexOrThrow(statement, "sortOrder")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                buildList {
                    while (statement.step()) {
                        add(
                            CategoryEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                                localImagePath = if (statement.isNull(localImagePathIndex)) null else statement.getText(localImagePathIndex),
                                colorHex = if (statement.isNull(colorHexIndex)) null else statement.getText(colorHexIndex),
                                iconName = if (statement.isNull(iconNameIndex)) null else statement.getText(iconNameIndex),
                                sortOrder = statement.getLong(sortOrderIndex).toInt(),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 10 returns just the names, with the same filter and ordering as code 9. Against
            // unchanged data, its list lines up index for index with code 9's entities.
            10 -> (connection as SQLiteConnection).prepare(
                "SELECT name FROM categories WHERE shopId = ? AND isActive = 1 ORDER BY sortOrder ASC, name COLLATE NOCASE ASC"
            ).use { statement ->
                statement.bindText(1, shopId)
                buildList {
                    while (statement.step()) {
                        // Only name is selected, so it sits at position 0.
                        add(statement.getText(0))
                    }
                }
            }

            // Code 11 lists every category for the shop. isActive DESC puts active rows (1) before
            // inactive ones (0), and each group is then ordered by sortOrder and case-insensitive
            // name.
            11 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM categories WHERE shopId = ? ORDER BY isActive DESC, sortOrder ASC, name COLLATE NOCASE ASC"
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same columns and mapping as code 7.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val localImagePathIndex = getColumnIndexOrThrow(statement, "localImagePath")
                val colorHexIndex = getColumnIndexOrThrow(statement, "colorHex")
                val iconNameIndex = getColumnIndexOrThrow(statement, "iconName")
                val sortOrderIndex = getColumnIndexOrThrow(statement, "sortOrder")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                buildList {
                    while (statement.step()) {
                        add(
                            CategoryEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                                localImagePath = if (statement.isNull(localImagePathIndex)) null else statement.getText(localImagePathIndex),
                                colorHex = if (statement.isNull(colorHexIndex)) null else statement.getText(colorHexIndex),
                                iconName = if (statement.isNull(iconNameIndex)) null else statement.getText(iconNameIndex),
                                sortOrder = statement.getLong(sortOrderIndex).toInt(),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 12 looks up one customer by primary id, using the stored string as that id. The
            // shop is not part of the filter, so a matching id is returned whichever shop owns it.
            12 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM customers WHERE id = ? LIMIT 1",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The nine customer columns resolved here are shared with codes 14 and 15.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                // phone and gstNumber are read with getText and no null check, so the mapping
                // treats them as always present.
                val phoneIndex = getColumnIndexOrThrow(statement, "phone")
                val gstNumberIndex = getColumnIndexOrThrow(statement, "gstNumber")
                // Any non-zero isActive value reads as true.
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // step() returns false when no customer has that id, and the branch then yields
                // null.
                if (statement.step()) {
                    CustomerEntity(
                        id = statement.getText(idIndex),
                        shopId = statement.getText(shopIdIndex),
                        name = statement.getText(nameIndex),
                        phone = statement.getText(phoneIndex),
                        gstNumber = statement.getText(gstNumberIndex),
                        isActive = statement.getLong(isActiveIndex).toInt() != 0,
                        createdAt = statement.getLong(createdAtIndex),
                        updatedAt = statement.getLong(updatedAtIndex),
                        syncStatus = statement.getText(syncStatusIndex),
                    )
                } else {
                    // A missing customer is reported as null, not as an exception.
                    null
                }
            }

            // Code 13 counts all of the shop's customers, inactive ones included, so the count can
            // exceed the size of code 14's list.
            13 -> (connection as SQLiteConnection).prepare(
                "SELECT COUNT(*) FROM customers WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // COUNT(*) always yields one row, so the 0 fallback is reached only if step()
                // returns false. The Long count is narrowed to Int.
                if (statement.step()) statement.getLong(0).toInt() else 0
            }

            // Code 14 lists only active customers, ordered by name with the default binary
            // collation, so uppercase names sort before lowercase ones.
            14 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM customers WHERE shopId = ? AND isActive = 1 ORDER BY name ASC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same columns and mapping as code 12.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val phoneIndex = getColumnIndexOrThrow(statement, "phone")
                val gstNumberIndex = getColumnIndexOrThrow(statement, "gstNumber")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // No active customers gives an empty list.
                buildList {
                    while (statement.step()) {
                        add(
                            CustomerEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                phone = statement.getText(phoneIndex),
                                gstNumber = statement.getText(gstNumberIndex),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 15 lists every customer of the shop, active or not, in the same name order as
            // code 14.
            15 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM customers WHERE shopId = ? ORDER BY name ASC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same columns and mapping as code 12.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val phoneIndex = getColumnIndexOrThrow(statement, "phone")
                val gstNumberIndex = getColumnIndexOrThrow(statement, "gstNumber")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                buildList {
                    while (statement.step()) {
                        add(
                            CustomerEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                name = statement.getText(nameIndex),
                                phone = statement.getText(phoneIndex),
                                gstNumber = statement.getText(gstNumberIndex),
                                isActive = statement.getLong(isActiveIndex).toInt() != 0,
                                createdAt = statement.getLong(createdAtIndex),
                                updatedAt = statement.getLong(updatedAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 16 deletes every customer row of the shop. It does not touch
            // customer_ledger_entries, which code 21 clears separately.
            16 -> (connection as SQLiteConnection).prepare(
                "DELETE FROM customers WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // One step() runs the DELETE, and its Boolean result is discarded.
                statement.step()
                // Returning Unit keeps the branch result independent of step().
                Unit
            }

            // Code 17 returns the newest updatedAt among the shop's customers. MAX over no rows is
            // NULL, and COALESCE turns that into 0. For example, a shop with no customers yields
            // 0L, and one with updatedAt values 500 and 900 yields 900.
            17 -> (connection as SQLiteConnection).prepare(
                "SELECT COALESCE(MAX(updatedAt), 0) FROM customers WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The aggregate always produces one row, so the 0L fallback is used only if step()
                // returns false.
                if (statement.step()) statement.getLong(0) else 0L
            }

            // Code 18 builds one balance row per active customer: credits add, payments subtract,
            // and other entry types add 0. Example: entries CREDIT 500 at createdAt 100, CREDIT
            // 200 at 300 and PAYMENT 300 at 400 give balance 400.0, oldestCreditDate 100 and
            // creditCount 2. The join matches on both shopId and customerId, so entries recorded
            // under another shop are never counted. Rows are ordered by balance, highest first,
            // then by name. A customer who has paid more than they owe has a negative balance and
            // sorts last.
            18 -> (connection as SQLiteConnection).prepare(
                """
        SELECT customers.id AS customerId,
               customers.name AS name,
               customers.phone AS phone,
               COALESCE(SUM(
                   CASE
                       WHEN customer_ledger_entries.entryType = 'CREDIT' THEN customer_ledger_entries.amount
                       WHEN customer_ledger_entries.entryType = 'PAYMENT' THEN -customer_ledger_entries.amount
                       ELSE 0
                   END
               ), 0) AS balance,
               MIN(CASE WHEN customer_ledger_entries.entryType = 'CREDIT' THEN customer_ledger_entries.createdAt ELSE NULL END) AS oldestCreditDate,
               COUNT(CASE WHEN customer_ledger_entries.entryType = 'CREDIT' THEN 1 ELSE NULL END) AS creditCount
        FROM customers
        LEFT JOIN customer_ledger_entries
          ON customer_ledger_entries.shopId = customers.shopId
         AND customer_ledger_entries.customerId = customers.id
        WHERE customers.shopId = ?
          AND customers.isActive = 1
        GROUP BY customers.id, customers.name, customers.phone
        ORDER BY balance DESC, customers.name ASC
        """
            ).use { statement ->
                statement.bindText(1, shopId)
                // A customer with no ledger entries still gets a row, because of the LEFT JOIN.
                // Its ledger columns are NULL, so the CASE falls to ELSE 0 and balance is 0.0, MIN
                // over only NULLs gives null for oldestCreditDate, and COUNT skips NULLs to give
                // creditCount 0.
                buildList {
                    while (statement.step()) {
                        // Fields are read by position 0 to 5, in the order of the SELECT list, not
                        // by alias. Reordering the SELECT would shift every field.
                        add(
                            CustomerBalance(
                                customerId = statement.getText(0),
                                name = statement.getText(1),
                                phone = statement.getText(2),
                                balance = statement.getDouble(3),
                                oldestCreditDate = if (statement.isNull(4)) null else statement.getLong(4),
                                creditCount = statement.getLong(5).toInt(),
                            )
                        )
                    }
                }
            }

            // Code 19 runs exactly the same SQL and mapping as code 18, so both codes return the
            // same list for the same data. A change to one must be copied to the other to keep
            // them equal.
            19 -> (connection as SQLiteConnection).prepare(
                """
        SELECT customers.id AS customerId,
               customers.name AS name,
               customers.phone AS phone,
               COALESCE(SUM(
                   CASE
                       WHEN customer_ledger_entries.entryType = 'CREDIT' THEN customer_ledger_entries.amount
                       WHEN customer_ledger_entries.entryType = 'PAYMENT' THEN -customer_ledger_entries.amount
                       ELSE 0
                   END
               ), 0) AS balance,
               MIN(CASE WHEN customer_ledger_entries.entryType = 'CREDIT' THEN customer_ledger_entries.createdAt ELSE NULL END) AS oldestCreditDate,
               COUNT(CASE WHEN customer_ledger_entries.entryType = 'CREDIT' THEN 1 ELSE NULL END) AS creditCount
        FROM customers
        LEFT JOIN customer_ledger_entries
          ON customer_ledger_entries.shopId = customers.shopId
         AND customer_ledger_entries.customerId = customers.id
        WHERE customers.shopId = ?
          AND customers.isActive = 1
        GROUP BY customers.id, customers.name, customers.phone
        ORDER BY balance DESC, customers.name ASC
        """
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same positional mapping as code 18. An empty result gives an empty list.
                buildList {
                    while (statement.step()) {
                        add(
                            CustomerBalance(
                                customerId = statement.getText(0),
                                name = statement.getText(1),
                                phone = statement.getText(2),
                                balance = statement.getDouble(3),
                                oldestCreditDate = if (statement.isNull(4)) null else statement.getLong(4),
                                creditCount = statement.getLong(5).toInt(),
                            )
                        )
                    }
                }
            }

            // Code 20 returns every ledger entry of the shop, across all customers, newest first.
            20 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM customer_ledger_entries WHERE shopId = ? ORDER BY createdAt DESC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The nine ledger columns are resolved once before stepping.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val customerIdIndex = getColumnIndexOrThrow(statement, "customerId")
                // saleId is optional and becomes null when the column is NULL. An entry that is
                // not tied to a sale carries no sale id.
                val saleIdIndex = getColumnIndexOrThrow(statement, "saleId")
                // amount is read as a Double and is stored unsigned by entry type. The sign is
                // applied only in the balance queries, codes 18, 19 and 23.
                val amountIndex = getColumnIndexOrThrow(statement, "amount")
                val entryTypeIndex = getColumnIndexOrThrow(statement, "entryType")
                // note is read with getText and no null check.
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                buildList {
                    while (statement.step()) {
                        add(
                            CustomerLedgerEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                customerId = statement.getText(customerIdIndex),
                                saleId = if (statement.isNull(saleIdIndex)) null else statement.getText(saleIdIndex),
                                amount = statement.getDouble(amountIndex),
                                entryType = statement.getText(entryTypeIndex),
                                note = statement.getText(noteIndex),
                                createdAt = statement.getLong(createdAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                            )
                        )
                    }
                }
            }

            // Code 21 deletes all ledger entries of the shop. Customers remain, and their balances
            // from code 18 drop to 0 afterward.
            21 -> (connection as SQLiteConnection).prepare(
                "DELETE FROM customer_ledger_entries WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // One step() executes the DELETE.
                statement.step()
                Unit
            }

            // Code 22 returns the latest createdAt among the shop's ledger entries, or 0 when
            // there are none, through COALESCE.
            22 -> (connection as SQLiteConnection).prepare(
                "SELECT COALESCE(MAX(createdAt), 0) FROM customer_ledger_entries WHERE shopId = ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The aggregate always yields one row, so the 0L fallback is used only if step()
                // returns false.
                if (statement.step()) statement.getLong(0) else 0L
            }

            // Code 23 totals the outstanding balance across the whole shop with the same sign rule
            // as code 18. It does not join customers, so entries of inactive customers also count.
            // Example: CREDIT 1000, PAYMENT 250, PAYMENT 100 and one entry of another type worth
            // 50 give 1000 - 250 - 100 + 0 = 650.0.
            23 -> (connection as SQLiteConnection).prepare(
                """
        SELECT COALESCE(SUM(
            CASE
                WHEN entryType = 'CREDIT' THEN amount
                WHEN entryType = 'PAYMENT' THEN -amount
                ELSE 0
            END
        ), 0)
        FROM customer_ledger_entries
        WHERE shopId = ?
        """
            ).use { statement ->
                statement.bindText(1, shopId)
                // SUM over no rows is NULL, which COALESCE turns into 0. The query always yields a
                // row, so the 0.0 fallback applies only if step() returns false.
                if (statement.step()) statement.getDouble(0) else 0.0
            }

            // Code 24 lists every expense of the shop, newest first, with no limit.
            24 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM expenses WHERE shopId = ? ORDER BY createdAt DESC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Ten expense columns are resolved, and code 25 uses the same set and mapping.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val amountIndex = getColumnIndexOrThrow(statement, "amount")
                // amountPaise is a nullable Long beside the non-null Double amount. It is null
                // when the column is NULL.
                val amountPaiseIndex = getColumnIndexOrThrow(statement, "amountPaise")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                // category, paymentSource and note are read with getText and no null check.
                val paymentSourceIndex = getColumnIndexOrThrow(statement, "paymentSource")
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                // purchaseId is optional and becomes null for expenses not linked to a purchase.
                val purchaseIdIndex = getColumnIndexOrThrow(statement, "purchaseId")
                buildList {
                    while (statement.step()) {
                        add(
                            ExpenseEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                amount = statement.getDouble(amountIndex),
                                amountPaise = if (statement.isNull(amountPaiseIndex)) null else statement.getLong(amountPaiseIndex),
                                category = statement.getText(categoryIndex),
                                paymentSource = statement.getText(paymentSourceIndex),
                                note = statement.getText(noteIndex),
                                createdAt = statement.getLong(createdAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                                purchaseId = if (statement.isNull(purchaseIdIndex)) null else statement.getText(purchaseIdIndex),
                            )
                        )
                    }
                }
            }

            // Code 25 runs the same SQL and mapping as code 24, so both codes return identical
            // lists for the same data.
            25 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM expenses WHERE shopId = ? ORDER BY createdAt DESC",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Same ten columns as code 24.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val amountIndex = getColumnIndexOrThrow(statement, "amount")
                val amountPaiseIndex = getColumnIndexOrThrow(statement, "amountPaise")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                val paymentSourceIndex = getColumnIndexOrThrow(statement, "paymentSource")
                val noteIndex = getColumnIndexOrThrow(statement, "note")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                val purchaseIdIndex = getColumnIndexOrThrow(statement, "purchaseId")
                buildList {
                    while (statement.step()) {
                        add(
                            ExpenseEntity(
                                id = statement.getText(idIndex),
                                shopId = statement.getText(shopIdIndex),
                                amount = statement.getDouble(amountIndex),
                                amountPaise = if (statement.isNull(amountPaiseIndex)) null else statement.getLong(amountPaiseIndex),
                                category = statement.getText(categoryIndex),
                                paymentSource = statement.getText(paymentSourceIndex),
                                note = statement.getText(noteIndex),
                                createdAt = statement.getLong(createdAtIndex),
                                syncStatus = statement.getText(syncStatusIndex),
                                purchaseId = if (statement.isNull(purchaseIdIndex)) null else statement.getText(purchaseIdIndex),
                            )
                        )
                    }
                }
            }

            // Code 26 finds one master product by barcode, using the stored string as the barcode.
            // master_products is not filtered by shop, so every shop sees the same catalogue row.
            26 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM master_products WHERE barcode = ? LIMIT 1",
            ).use { statement ->
                statement.bindText(1, shopId)
                // Seven catalogue columns are resolved, shared with codes 27 and 28.
                val barcodeIndex = getColumnIndexOrThrow(statement, "barcode")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val brandIndex = getColumnIndexOrThrow(statement, "brand")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                // The column and the entity field are both named measurement_unit, with an
                // underscore, unlike the camel-case names elsewhere.
                val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurement_unit")
                val mrpIndex = getColumnIndexOrThrow(statement, "mrp")
                // Only imageUrl is optional. The other catalogue fields are read unconditionally.
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                // step() returns false when no product has that barcode, and the branch then
                // yields null.
                if (statement.step()) {
                    MasterProductEntity(
                        barcode = statement.getText(barcodeIndex),
                        name = statement.getText(nameIndex),
                        brand = statement.getText(brandIndex),
                        category = statement.getText(categoryIndex),
                        measurementUnit = statement.getText(measurementUnitIndex),
                        mrp = statement.getDouble(mrpIndex),
                        imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                    )
                } else {
                    null
                }
            }

            // Code 27 is a substring search over name or brand. Each bound term is wrapped in % on
            // both sides, so 'tea' matches 'Green Tea' or a brand containing 'tea'. SQLite LIKE
            // ignores case for ASCII letters by default. A % or _ inside the term acts as a
            // wildcard, not a literal character.
            27 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM master_products WHERE name LIKE '%' || ? || '%' OR brand LIKE '%' || ? || '%' LIMIT ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The same term is bound a second time because the SQL has two separate
                // placeholders, one for name and one for brand.
                statement.bindText(2, shopId)
                // Results are capped at 60. There is no ORDER BY, so which 60 rows are returned,
                // and in what order, is whatever SQLite produces.
                statement.bindLong(3, 60)
                // Same catalogue columns as code 26.
                val barcodeIndex = getColumnIndexOrThrow(statement, "barcode")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val brandIndex = getColumnIndexOrThrow(statement, "brand")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurement_unit")
                val mrpIndex = getColumnIndexOrThrow(statement, "mrp")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                buildList {
                    while (statement.step()) {
                        add(
                            MasterProductEntity(
                                barcode = statement.getText(barcodeIndex),
                                name = statement.getText(nameIndex),
                                brand = statement.getText(brandIndex),
                                category = statement.getText(categoryIndex),
                                measurementUnit = statement.getText(measurementUnitIndex),
                                mrp = statement.getDouble(mrpIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                            )
                        )
                    }
                }
            }

            // Code 28 matches the stored string as a substring of category, with the same LIKE
            // rules as code 27. For example, 'dairy' matches 'Dairy Products'.
            28 -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM master_products WHERE category LIKE '%' || ? || '%' LIMIT ?",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The cap of 60 is the only parameter besides the term. Again there is no
                // ordering.
                statement.bindLong(2, 60)
                // Same catalogue columns as code 26.
                val barcodeIndex = getColumnIndexOrThrow(statement, "barcode")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val brandIndex = getColumnIndexOrThrow(statement, "brand")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurement_unit")
                val mrpIndex = getColumnIndexOrThrow(statement, "mrp")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                buildList {
                    while (statement.step()) {
                        add(
                            MasterProductEntity(
                                barcode = statement.getText(barcodeIndex),
                                name = statement.getText(nameIndex),
                                brand = statement.getText(brandIndex),
                                category = statement.getText(categoryIndex),
                                measurementUnit = statement.getText(measurementUnitIndex),
                                mrp = statement.getDouble(mrpIndex),
                                imageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                            )
                        )
                    }
                }
            }

            else -> (connection as SQLiteConnection).prepare(
                "SELECT * FROM notifications WHERE id = ? LIMIT 1",
            ).use { statement ->
                statement.bindText(1, shopId)
                // The fallback branch handles any queryId not matched above. It looks up one
                // notification by primary id, using the stored string as that id, with no shop
                // filter.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                // category, priority, title and message are read with getText and no null check.
                // Only actionRoute is optional.
                val priorityIndex = getColumnIndexOrThrow(statement, "priority")
                val titleIndex = getColumnIndexOrThrow(statement, "title")
                val messageIndex = getColumnIndexOrThrow(statement, "message")
                val actionRouteIndex = getColumnIndexOrThrow(statement, "actionRoute")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                // isRead is stored as an integer, and any non-zero value reads as true.
                val isReadIndex = getColumnIndexOrThrow(statement, "isRead")
                // step() returns false when no notification has that id, and the branch then
                // yields null.
                if (statement.step()) {
                    NotificationEntity(
                        id = statement.getText(idIndex),
                        shopId = statement.getText(shopIdIndex),
                        category = statement.getText(categoryIndex),
                        priority = statement.getText(priorityIndex),
                        title = statement.getText(titleIndex),
                        message = statement.getText(messageIndex),
                        actionRoute = if (statement.isNull(actionRouteIndex)) null else statement.getText(actionRouteIndex),
                        createdAt = statement.getLong(createdAtIndex),
                        isRead = statement.getLong(isReadIndex).toInt() != 0,
                    )
                } else {
                    // A missing notification gives null, matching the other single-row lookups.
                    null
                }
            }
        }
    }
}
