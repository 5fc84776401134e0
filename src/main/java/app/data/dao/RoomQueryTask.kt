/*
 * Runs one prebuilt SQL statement on a given SQLite connection and turns its result into what the
 * caller needs: Unit for writes, a list of customer, product, sale item, sale payment or sync
 * queue entities for reads, or an Int count. The kind chosen at construction picks both the
 * binding layout and the row mapping, so the caller must pair sql and kind. A read kind given sql
 * without the columns it expects throws at the column lookup. Every branch prepares the statement,
 * binds text parameters by position, steps it and closes it through use. CustomerDao_Impl's
 * updateSyncStatus and getCustomersByIds bind in the same layouts.
 */
package app.data.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

/**
 * Runs [sql], whose `IN (...)` list holds one placeholder per entry of [ids].
 * The shop id is bound after any fixed value, followed by the ids.
 */
// Kinds:
//   0, 2, 7 = set status to SYNCED
//   1 = customers
//   3 = products
//   4, 9 = execute without a result
//   5 = sale items
//   6 = sale payments
//   8, 10 = sync queue entries
//   else = count from the first column
class RoomQueryTask(
    val sql: String,
    val shopId: String,
    val ids: List<String>,
    val kind: Int,
) : (SQLiteConnection) -> Any {
    /**
     * Returns Any, so the caller has to cast by kind. Kinds 0, 2, 4, 7 and 9 give Unit. Kind 1
     * gives List<CustomerEntity>, 3 List<ProductEntity>, 5 List<SaleItemEntity> and 6
     * List<SalePaymentEntity>. Kinds 8 and 10 give List<SyncQueueEntity>, and any other kind an
     * Int. Each statement is opened with use, so it is closed when its branch ends or throws.
     */
    override operator fun invoke(connection: SQLiteConnection): Any = when (kind) {
        // Kinds 0, 2 and 7 share one layout: slot 1 is the status text, slot 2 the shop id and
        // slots 3 onward the ids. SQLite numbers bare ? parameters left to right, so the sql must
        // place the status placeholder first, then shopId = ?, then the IN list.
        0 -> connection.prepare(sql).use { stmt ->
            var binder = 3
            // The status value is fixed here rather than taken from a field, so these kinds only
            // ever write this one value.
            stmt.bindText(1, "SYNCED")
            stmt.bindText(2, shopId)
            // binder starts at 3 because slots 1 and 2 are taken. With ids ["a", "b", "c"] the ids
            // land in slots 3, 4 and 5, matching an IN (?,?,?) list, and an empty ids list binds
            // nothing past slot 2.
            ids.forEach { stmt.bindText(binder++, it) }
            // One step runs the update. Its Boolean result is dropped and Unit returned, so the
            // branch yields Unit rather than a Boolean.
            stmt.step(); Unit
        }

        // Kind 1 binds the shop id in slot 1 and the ids from slot 2, so the sql must put shopId =
        // ? before the IN list. With ids ["c1", "c2"] the slots are 1 = shop, 2 = c1 and 3 = c2.
        1 -> connection.prepare(sql).use { stmt ->
            var binder = 2
            stmt.bindText(1, shopId); ids.forEach {
                stmt.bindText(binder++, it)
            }
            // Column indexes are resolved once by name before any row is read, so the loop reads
            // by index and the sql may list columns in any order. getColumnIndexOrThrow throws if
            // a named column is absent, and these lookups run even when the query returns no rows.
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colName = getColumnIndexOrThrow(stmt, "name")
            val colPhone = getColumnIndexOrThrow(stmt, "phone")
            val colGstNumber = getColumnIndexOrThrow(stmt, "gstNumber")
            val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
            val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
            val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
            // Each step that returns true moves to the next row, which is mapped and added. No
            // rows gives an empty list, not null, and rows keep whatever order the sql sets.
            buildList {
                while (stmt.step()) {
                    // isActive is stored as an integer, and any nonzero value maps to true while 0
                    // maps to false. Text columns here are read with getText and no null check, so
                    // this mapping expects them to be non-null.
                    add(
                        CustomerEntity(
                            id = stmt.getText(colId),
                            shopId = stmt.getText(colShopId),
                            name = stmt.getText(colName),
                            phone = stmt.getText(colPhone),
                            gstNumber = stmt.getText(colGstNumber),
                            isActive = stmt.getLong(colIsActive).toInt() != 0,
                            createdAt = stmt.getLong(colCreatedAt),
                            updatedAt = stmt.getLong(colUpdatedAt),
                            syncStatus = stmt.getText(colSyncStatus),
                        )
                    )
                }
            }
        }

        // Kind 2 binds exactly as kind 0 does; only the sql supplied with it differs.
        2 -> connection.prepare(sql).use { stmt ->
            var binder = 3
            stmt.bindText(1, "SYNCED")
            stmt.bindText(2, shopId)
            ids.forEach { stmt.bindText(binder++, it) }
            stmt.step(); Unit
        }

        // Kind 3 uses the kind 1 layout, with the shop id in slot 1 and the ids from slot 2, and
        // maps each row to a ProductEntity.
        3 -> connection.prepare(sql).use { stmt ->
            var binder = 2
            stmt.bindText(1, shopId); ids.forEach {
                stmt.bindText(binder++, it)
            }
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colName = getColumnIndexOrThrow(stmt, "name")
            val colSku = getColumnIndexOrThrow(stmt, "sku")
            val colBarcode = getColumnIndexOrThrow(stmt, "barcode")
            val colPrice = getColumnIndexOrThrow(stmt, "price")
            // The paise columns sit beside the Double price columns and may be NULL. They are
            // tested with isNull before getLong so that a NULL stays null in the entity instead of
            // being read as a number.
            val colPricePaise = getColumnIndexOrThrow(stmt, "pricePaise")
            val colPurchasePrice = getColumnIndexOrThrow(stmt, "purchasePrice")
            val colPurchasePricePaise = getColumnIndexOrThrow(stmt, "purchasePricePaise")
            val colStockQuantity = getColumnIndexOrThrow(stmt, "stockQuantity")
            val colMeasurementUnit = getColumnIndexOrThrow(stmt, "measurementUnit")
            val colImagePath = getColumnIndexOrThrow(stmt, "imagePath")
            val colCategory = getColumnIndexOrThrow(stmt, "category")
            val colBrand = getColumnIndexOrThrow(stmt, "brand")
            val colIsActive = getColumnIndexOrThrow(stmt, "isActive")
            val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
            val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
            // parentId, variantsJson, modifiersJson and imageUrl are likewise nullable and go
            // through the same isNull test. variantAxes, variantValues and itemType are read as
            // plain text.
            val colParentId = getColumnIndexOrThrow(stmt, "parentId")
            // hasVariants, like isActive, is an integer flag where any nonzero value means true.
            val colHasVariants = getColumnIndexOrThrow(stmt, "hasVariants")
            val colVariantAxes = getColumnIndexOrThrow(stmt, "variantAxes")
            val colVariantValues = getColumnIndexOrThrow(stmt, "variantValues")
            val colVariantsJson = getColumnIndexOrThrow(stmt, "variantsJson")
            val colModifiersJson = getColumnIndexOrThrow(stmt, "modifiersJson")
            val colImageUrl = getColumnIndexOrThrow(stmt, "imageUrl")
            val colItemType = getColumnIndexOrThrow(stmt, "itemType")
            buildList {
                while (stmt.step()) {
                    add(
                        ProductEntity(
                            id = stmt.getText(colId),
                            shopId = stmt.getText(colShopId),
                            name = stmt.getText(colName),
                            sku = stmt.getText(colSku),
                            barcode = stmt.getText(colBarcode),
                            price = stmt.getDouble(colPrice),
                            pricePaise = if (stmt.isNull(colPricePaise)) null else stmt.getLong(
                                colPricePaise
                            ),
                            purchasePrice = stmt.getDouble(colPurchasePrice),
                            purchasePricePaise = if (stmt.isNull(colPurchasePricePaise)) null else stmt.getLong(
                                colPurchasePricePaise
                            ),
                            stockQuantity = stmt.getDouble(colStockQuantity),
                            measurementUnit = stmt.getText(colMeasurementUnit),
                            imagePath = stmt.getText(colImagePath),
                            category = stmt.getText(colCategory),
                            brand = stmt.getText(colBrand),
                            isActive = stmt.getLong(colIsActive).toInt() != 0,
                            createdAt = stmt.getLong(colCreatedAt),
                            updatedAt = stmt.getLong(colUpdatedAt),
                            syncStatus = stmt.getText(colSyncStatus),
                            parentId = if (stmt.isNull(colParentId)) null else stmt.getText(
                                colParentId
                            ),
                            hasVariants = stmt.getLong(colHasVariants).toInt() != 0,
                            variantAxes = stmt.getText(colVariantAxes),
                            variantValues = stmt.getText(colVariantValues),
                            variantsJson = if (stmt.isNull(colVariantsJson)) null else stmt.getText(
                                colVariantsJson
                            ),
                            modifiersJson = if (stmt.isNull(colModifiersJson)) null else stmt.getText(
                                colModifiersJson
                            ),
                            imageUrl = if (stmt.isNull(colImageUrl)) null else stmt.getText(
                                colImageUrl
                            ),
                            itemType = stmt.getText(colItemType),
                        )
                    )
                }
            }
        }

        // Kinds 4 and 9 bind the shop id in slot 1 and each id at its list index plus 2, the same
        // slots kind 1 uses: index 0 goes to slot 2, index 1 to slot 3. A single step runs the
        // statement and Unit is returned.
        4 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            stmt.step(); Unit
        }

        // Kind 5 maps rows to SaleItemEntity, using the kind 4 binding layout.
        5 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colSaleId = getColumnIndexOrThrow(stmt, "saleId")
            val colProductId = getColumnIndexOrThrow(stmt, "productId")
            val colProductName = getColumnIndexOrThrow(stmt, "productName")
            val colQuantity = getColumnIndexOrThrow(stmt, "quantity")
            val colMeasurementUnit = getColumnIndexOrThrow(stmt, "measurementUnit")
            val colUnitPrice = getColumnIndexOrThrow(stmt, "unitPrice")
            // Every paise column, plus variantId, variantName and modifiersJson, is nullable and
            // tested with isNull. unitCostPaise tests !isNull with the branches swapped, which
            // gives the same result.
            val colUnitPricePaise = getColumnIndexOrThrow(stmt, "unitPricePaise")
            val colLineTotal = getColumnIndexOrThrow(stmt, "lineTotal")
            val colLineTotalPaise = getColumnIndexOrThrow(stmt, "lineTotalPaise")
            val colVariantId = getColumnIndexOrThrow(stmt, "variantId")
            val colVariantName = getColumnIndexOrThrow(stmt, "variantName")
            val colModifiersJson = getColumnIndexOrThrow(stmt, "modifiersJson")
            val colUnitCost = getColumnIndexOrThrow(stmt, "unitCost")
            val colUnitCostPaise = getColumnIndexOrThrow(stmt, "unitCostPaise")
            val colItemStatus = getColumnIndexOrThrow(stmt, "itemStatus")
            buildList {
                while (stmt.step()) add(
                    SaleItemEntity(
                        id = stmt.getText(colId),
                        shopId = stmt.getText(colShopId),
                        saleId = stmt.getText(colSaleId),
                        productId = stmt.getText(colProductId),
                        productName = stmt.getText(colProductName),
                        quantity = stmt.getDouble(colQuantity),
                        measurementUnit = stmt.getText(colMeasurementUnit),
                        unitPrice = stmt.getDouble(colUnitPrice),
                        unitPricePaise = if (stmt.isNull(colUnitPricePaise)) null else stmt.getLong(
                            colUnitPricePaise
                        ),
                        lineTotal = stmt.getDouble(colLineTotal),
                        lineTotalPaise = if (stmt.isNull(colLineTotalPaise)) null else stmt.getLong(
                            colLineTotalPaise
                        ),
                        variantId = if (stmt.isNull(colVariantId)) null else stmt.getText(
                            colVariantId
                        ),
                        variantName = if (stmt.isNull(colVariantName)) null else stmt.getText(
                            colVariantName
                        ),
                        modifiersJson = if (stmt.isNull(colModifiersJson)) null else stmt.getText(
                            colModifiersJson
                        ),
                        unitCost = stmt.getDouble(colUnitCost),
                        unitCostPaise = if (!stmt.isNull(colUnitCostPaise)) stmt.getLong(
                            colUnitCostPaise
                        ) else null,
                        itemStatus = stmt.getText(colItemStatus),
                    )
                )
            }
        }

        // Kind 6 maps rows to SalePaymentEntity; among its columns only amountPaise is nullable.
        6 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colSaleId = getColumnIndexOrThrow(stmt, "saleId")
            val colMethod = getColumnIndexOrThrow(stmt, "method")
            val colAmount = getColumnIndexOrThrow(stmt, "amount")
            val colAmountPaise = getColumnIndexOrThrow(stmt, "amountPaise")
            val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val colSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
            buildList {
                while (stmt.step()) add(
                    SalePaymentEntity(
                        id = stmt.getText(colId),
                        shopId = stmt.getText(colShopId),
                        saleId = stmt.getText(colSaleId),
                        method = stmt.getText(colMethod),
                        amount = stmt.getDouble(colAmount),
                        amountPaise = if (stmt.isNull(colAmountPaise)) null else stmt.getLong(
                            colAmountPaise
                        ),
                        createdAt = stmt.getLong(colCreatedAt),
                        syncStatus = stmt.getText(colSyncStatus),
                    )
                )
            }
        }

        // Kind 7 repeats the kind 0 binding: the fixed status in slot 1, the shop id in slot 2 and
        // the ids from slot 3.
        7 -> connection.prepare(sql).use { stmt ->
            var binder = 3
            stmt.bindText(1, "SYNCED")
            stmt.bindText(2, shopId)
            ids.forEach { stmt.bindText(binder++, it) }
            stmt.step(); Unit
        }

        // Kinds 8 and 10 map rows to SyncQueueEntity with identical code, so a change to that
        // entity's columns has to be made in both branches.
        8 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colEntityType = getColumnIndexOrThrow(stmt, "entityType")
            val colEntityId = getColumnIndexOrThrow(stmt, "entityId")
            val colOperation = getColumnIndexOrThrow(stmt, "operation")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colIdempotencyKey = getColumnIndexOrThrow(stmt, "idempotencyKey")
            val colStatus = getColumnIndexOrThrow(stmt, "status")
            // retryCount is read as a Long and narrowed with toInt. errorMessage, lastAttemptAt
            // and syncedAt are nullable and read through isNull.
            val colRetryCount = getColumnIndexOrThrow(stmt, "retryCount")
            val colErrorMessage = getColumnIndexOrThrow(stmt, "errorMessage")
            val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
            val colLastAttemptAt = getColumnIndexOrThrow(stmt, "lastAttemptAt")
            val colSyncedAt = getColumnIndexOrThrow(stmt, "syncedAt")
            buildList {
                while (stmt.step()) add(
                    SyncQueueEntity(
                        id = stmt.getText(colId),
                        entityType = stmt.getText(colEntityType),
                        entityId = stmt.getText(colEntityId),
                        operation = stmt.getText(colOperation),
                        shopId = stmt.getText(colShopId),
                        idempotencyKey = stmt.getText(colIdempotencyKey),
                        status = stmt.getText(colStatus),
                        retryCount = stmt.getLong(colRetryCount).toInt(),
                        errorMessage = if (stmt.isNull(colErrorMessage)) null else stmt.getText(
                            colErrorMessage
                        ),
                        createdAt = stmt.getLong(colCreatedAt),
                        updatedAt = stmt.getLong(colUpdatedAt),
                        lastAttemptAt = if (stmt.isNull(colLastAttemptAt)) null else stmt.getLong(
                            colLastAttemptAt
                        ),
                        syncedAt = if (stmt.isNull(colSyncedAt)) null else stmt.getLong(colSyncedAt)
                    )
                )
            }
        }

        // Kind 9 binds and runs exactly like kind 4.
        9 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            stmt.step(); Unit
        }

        10 -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            val colId = getColumnIndexOrThrow(stmt, "id")
            val colEntityType = getColumnIndexOrThrow(stmt, "entityType")
            val colEntityId = getColumnIndexOrThrow(stmt, "entityId")
            val colOperation = getColumnIndexOrThrow(stmt, "operation")
            val colShopId = getColumnIndexOrThrow(stmt, "shopId")
            val colIdempotencyKey = getColumnIndexOrThrow(stmt, "idempotencyKey")
            val colStatus = getColumnIndexOrThrow(stmt, "status")
            val colRetryCount = getColumnIndexOrThrow(stmt, "retryCount")
            val colErrorMessage = getColumnIndexOrThrow(stmt, "errorMessage")
            val colCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val colUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
            val colLastAttemptAt = getColumnIndexOrThrow(stmt, "lastAttemptAt")
            val colSyncedAt = getColumnIndexOrThrow(stmt, "syncedAt")
            buildList {
                while (stmt.step()) add(
                    SyncQueueEntity(
                        id = stmt.getText(colId),
                        entityType = stmt.getText(colEntityType),
                        entityId = stmt.getText(colEntityId),
                        operation = stmt.getText(colOperation),
                        shopId = stmt.getText(colShopId),
                        idempotencyKey = stmt.getText(colIdempotencyKey),
                        status = stmt.getText(colStatus),
                        retryCount = stmt.getLong(colRetryCount).toInt(),
                        errorMessage = if (stmt.isNull(colErrorMessage)) null else stmt.getText(
                            colErrorMessage
                        ),
                        createdAt = stmt.getLong(colCreatedAt),
                        updatedAt = stmt.getLong(colUpdatedAt),
                        lastAttemptAt = if (stmt.isNull(colLastAttemptAt)) null else stmt.getLong(
                            colLastAttemptAt
                        ),
                        syncedAt = if (stmt.isNull(colSyncedAt)) null else stmt.getLong(colSyncedAt)
                    )
                )
            }
        }

        else -> connection.prepare(sql).use { stmt ->
            stmt.bindText(1, shopId)
            // Any kind not listed above lands here, binding the shop id in slot 1 and the ids from
            // slot 2.
            ids.forEachIndexed { i, id ->
                stmt.bindText(i + 2, id)
            }
            // Reads an integer from column 0 of the first row only, as a SELECT COUNT(*) query
            // returns, and the Long is narrowed to Int. If no row comes back the result is 0.
            if (stmt.step()) stmt.getLong(0).toInt() else 0
        }
    }
}
