/*
 * Implements ProductDao over one database handle by packing each call's arguments into a small
 * task object, with a numeric code choosing the statement inside that task. Suspend reads pass the
 * flag pair true, false, and writes pass false, true. Stream methods instead pass a list of the
 * table names their query involves. Product search reuses ShopQueryTask, so that class's
 * placeholder layout decides what searchProducts can match.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection


import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.appendPlaceholders

import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.entity.ProductEntity

class ProductDao_Impl(
    val database: RoomDatabase,
) : ProductDao {

    /**
     * Created once per DAO. insertProduct and insertAll write through it.
     */
    val adapter = EntityInsertAdapter(10)

    /**
     * The SQL text is built from ids.size before the closing parenthesis, and the same ids list
     * goes to RoomQueryTask with code 4. Both must therefore come from one list.
     */
    override suspend fun deleteProductsByIds(shopId: String, ids: List<String>) {
        val builder = StringBuilder("DELETE FROM products WHERE shopId = ? AND id IN (")
        appendPlaceholders(builder, ids.size)
        val ph = builder.append(")").toString()
        performSuspending(database, false, true, RoomQueryTask(ph, shopId, ids, 4))
    }

    override suspend fun updateImagePathIfUnchanged(
        shopId: String,
        productId: String,
        name: String,
        sku: String
    ) {
        performSuspending(database, false, true, StoreRecordUpdater(1, sku, shopId, productId, name))
    }

    /**
     * A read: looks for an active product that clashes on barcode, sku or name, leaving out the
     * one being edited. The recovered build ran this as a branch of app.auth.ShopLambda, a class
     * that also holds login-screen steps; it runs here so that the database does not wait on that
     * screen.
     */
    override suspend fun findDuplicate(
        shopId: String,
        excludeId: String?,
        barcode: String,
        sku: String,
        name: String
    ): ProductEntity? {
        return performSuspending(database, true, false) { connection ->
            // excludeId fills two slots and barcode and sku two each: one for the non-empty guard
            // and one for the comparison, so an empty value never matches on that field.
            connection.rows(
                "\n        SELECT * FROM products\n        WHERE shopId = ?\n          AND isActive = 1\n          AND (? IS NULL OR id != ?)\n          AND (\n            (? != '' AND barcode = ?)\n            OR (? != '' AND sku = ? COLLATE NOCASE)\n            OR name = ? COLLATE NOCASE\n          )\n        LIMIT 1\n        ",
                shopId, excludeId, excludeId, barcode, barcode, sku, sku, name,
            ) { it.product() }.firstOrNull()
        }
    }

    /**
     * isDeleted and updatedAt reach ProductActiveUpdate in the reverse of this method's parameter
     * order, so changes to that constructor must keep them aligned.
     */
    override suspend fun setActive(
        shopId: String,
        saleId: String,
        isDeleted: Boolean,
        updatedAt: Long
    ) {
        performSuspending(database, false, true, ProductActiveUpdate(shopId, saleId, updatedAt, isDeleted))
    }

    /**
     * price travels as a Long with code 2. updateCategory uses this class's three-argument
     * constructor instead.
     */
    override suspend fun updateProductPrice(shopId: String, productId: String, price: Long) {
        performSuspending(database, false, true, SyncStatusUpdater(2, shopId, productId, price))
    }

    override suspend fun updateStock(
        shopId: String,
        productId: String,
        stockJson: String,
        updatedAt: Long
    ) {
        performSuspending(database, false, true, ProductCategoryOrSyncUpdate(stockJson, updatedAt, shopId, productId, 0))
    }

    override suspend fun markProductsSynced(
        shopId: String,
        productIds: List<String>,
        syncedAt: String
    ) {
        // The placeholders run in this order: the syncStatus value (which receives syncedAt), then
        // shopId, then the ids. StatementBinder receives them in that same order.
        val builder = StringBuilder("UPDATE products SET syncStatus = ? WHERE shopId = ? AND id IN (")
        appendPlaceholders(builder, productIds.size)
        val ph = builder.append(")").toString()
        performSuspending(database, false, true, StatementBinder(0, ph, syncedAt, shopId, productIds))
    }

    /**
     * Names sales and sale_items as well as products in its table list, like observeProductSales
     * and observeProductUsage.
     */
    override fun observeProducts(shopId: String): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopDataQuery2(shopId, 13)
        ) as Flow<List<ProductEntity>>
    }

    override fun observeProductSales(shopId: String): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopDataQuery2(shopId, 17)
        ) as Flow<List<ProductEntity>>
    }

    /**
     * productId may be null and is passed on unchanged with code 12.
     */
    override fun observeProductUsage(
        shopId: String,
        productId: String?
    ): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopQueries(shopId, productId, 12)
        ) as Flow<List<ProductEntity>>
    }

    /**
     * getSaleById and getSaleItems pass the sale id in the first slot of ShopDataQuery2, where
     * other callers pass a shopId. Codes 12 and 11 pick the statement.
     */
    override suspend fun countLowStockProducts(saleId: String): Int {
        return performSuspending(database, true, false, ShopDataQuery2(saleId, 12)) as Int
    }

    override suspend fun getActiveProducts(saleId: String): List<ProductEntity> {
        return performSuspending(database, true, false, ShopDataQuery2(saleId, 11)) as List<ProductEntity>
    }

    override suspend fun getSalesByCustomer(
        shopId: String,
        customerId: String
    ): List<ProductEntity> {
        return performSuspending(database, true, false, ShopQueries(shopId, customerId, 13)) as List<ProductEntity>
    }

    override suspend fun getSalesByPhone(
        shopId: String,
        phoneNumber: String
    ): List<ProductEntity> {
        return performSuspending(database, true, false, ShopQueries(shopId, phoneNumber, 16)) as List<ProductEntity>
    }

    override fun observeProductsList(shopId: String): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 18)
        ) as Flow<List<ProductEntity>>
    }

    /**
     * Typed to return one nullable ProductEntity, chosen by ShopQueries code 14.
     */
    override suspend fun getProductsByBarcode(
        shopId: String,
        barcode: String
    ): ProductEntity? {
        return performSuspending(database, true, false, ShopQueries(shopId, barcode, 14)) as ProductEntity?
    }

    override suspend fun countProducts(shopId: String): Int {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 14)) as Int
    }

    override suspend fun insertProduct(product: ProductEntity) {
        performSuspending(database, false, true, { connection: SQLiteConnection -> adapter.insert(connection, product) })
    }

    override suspend fun insertAll(products: List<ProductEntity>) {
        performSuspending(database, false, true, { connection: SQLiteConnection -> adapter.insert(connection, products) })
    }

    /**
     * Uses ShopQueryTask action 0. query drives the equality, prefix and substring tests, and
     * barcode fills the full-text MATCH positions, so a null barcode leaves only the non-full-text
     * tests. products_fts is listed because the MATCH subquery reads it.
     */
    override fun searchProducts(
        shopId: String,
        query: String,
        barcode: String?
    ): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products", "products_fts"),
            ShopQueryTask(0, shopId, query, barcode)
        ) as Flow<List<ProductEntity>>
    }

    /**
     * Builds the IN list the same way as deleteProductsByIds, but uses RoomQueryTask code 3 to
     * read rows instead.
     */
    override suspend fun getProductsByIds(
        shopId: String,
        productIds: List<String>
    ): List<ProductEntity> {
        val builder = StringBuilder("SELECT * FROM products WHERE shopId = ? AND id IN (")
        appendPlaceholders(builder, productIds.size)
        val ph = builder.append(")").toString()
        return performSuspending(database, true, false, RoomQueryTask(ph, shopId, productIds, 3)) as List<ProductEntity>
    }

    override suspend fun updateCategory(shopId: String, productId: String, updatedAt: Long) {
        performSuspending(database, false, true, SyncStatusUpdater(shopId, productId, updatedAt))
    }

    /**
     * Takes no product ids, so only shopId and the new status reach ShopQueries code 15.
     */
    override suspend fun updateSyncStatus(shopId: String, syncStatus: String) {
        performSuspending(database, false, true, ShopQueries(shopId, syncStatus, 15))
    }

    override suspend fun deleteProductsByShop(shopId: String) {
        performSuspending(database, false, true, ShopDataQuery2(shopId, 9))
    }

    override fun observeProductsSync(shopId: String): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 8)
        ) as Flow<List<ProductEntity>>
    }

    /**
     * Unlike searchProducts, this passes tokenPrefix along with barcode to StoreRecordUpdater code
     * 2, the same class updateProductDetails uses with code 1.
     */
    override fun searchProductsByText(
        shopId: String,
        query: String,
        barcode: String?,
        tokenPrefix: String?
    ): Flow<List<ProductEntity>> {
        return createFlow(
            database,
            false,
            arrayOf("products", "products_fts"),
            StoreRecordUpdater(2, shopId, barcode, query, tokenPrefix)
        ) as Flow<List<ProductEntity>>
    }

    override fun observeProductCategories(shopId: String): Flow<List<String>> {
        return createFlow(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 19)
        ) as Flow<List<String>>
    }

    /**
     * Looks up a product by id alone, with no shopId.
     */
    override suspend fun getAllProducts(productId: String): List<ProductEntity> {
        return performSuspending(database, true, false, ShopDataQuery2(productId, 10)) as List<ProductEntity>
    }

    override suspend fun countActiveProducts(shopId: String): Int {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 15)) as Int
    }

    override suspend fun getUnsyncedProducts(shopId: String): List<ProductEntity> {
        return performSuspending(database, true, false, ShopDataQuery2(shopId, 16)) as List<ProductEntity>
    }
}
