// Not built: the recovered text of ProductDao_Impl (the built copy, app/data/dao/ProductDao_Impl.kt); kept as found.
/*
 * Implements ProductDao over one database handle by packing each call's arguments into a small
 * task object, with a numeric code choosing the statement inside that task. Suspend reads pass the
 * flag pair true, false, and writes pass false, true. Stream methods instead pass a list of the
 * table names their query involves. Product search reuses ShopQueryTask, so that class's
 * placeholder layout decides what searchProducts can match.
 */
package app.data.dao

import app.auth.ShopLambda
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.entity.ProductEntity

class ProductDaoImpl(
    val database: n2.u_2,
) : ProductDao {

    /**
     * Created once per DAO. insertProduct and insertAll pass this DAO itself to DatabaseAction.
     */
    val adapter = EntityInsertAdapter(10)

    /**
     * The SQL text is built from ids.size before the closing parenthesis, and the same ids list
     * goes to RoomQueryTask with code 4. Both must therefore come from one list.
     */
    override suspend fun deleteProductsByIds(shopId: String, ids: List<String>) {
        val builder = StringBuilder("DELETE FROM products WHERE shopId = ? AND id IN (")
        t2.h_2.a(ids.size, builder)
        val ph = builder.append(")").toString()
        t2.h_2.o(
            database,
            RoomQueryTask(ph, shopId, ids, 4),
            false,
            true
        )
    }

    override suspend fun updateProductDetails(
        shopId: String,
        productId: String,
        name: String,
        sku: String
    ) {
        t2.h_2.o(
            database,
            StoreRecordUpdater(1, sku, shopId, productId, name),
            false,
            true
        )
    }

    /**
     * Unlike the other updates here, this passes the read flag pair true, false and returns
     * whatever the ShopLambda task produces, typed only as Any?.
     */
    override suspend fun updateSale(
        shopId: String,
        saleId: String,
        paymentMode: String,
        paymentStatus: String,
        customerId: String
    ): Any? {
        return t2.h_2.o(
            database,
            ShopLambda(shopId, saleId, customerId, paymentStatus, paymentMode, 2),
            true,
            false
        )
    }

    /**
     * isDeleted and updatedAt reach ProductActiveUpdate in the reverse of this method's parameter
     * order, so changes to that constructor must keep them aligned.
     */
    override suspend fun updateSaleSyncState(
        shopId: String,
        saleId: String,
        isDeleted: Boolean,
        updatedAt: Long
    ) {
        t2.h_2.o(
            database,
            ProductActiveUpdate(shopId, saleId, updatedAt, isDeleted),
            false,
            true
        )
    }

    /**
     * price travels as a Long with code 2. updateCategory uses this class's three-argument
     * constructor instead.
     */
    override suspend fun updateProductPrice(shopId: String, productId: String, price: Long) {
        t2.h_2.o(
            database,
            SyncStatusUpdater(2, shopId, productId, price),
            false,
            true
        )
    }

    override suspend fun updateStock(
        shopId: String,
        productId: String,
        stockJson: String,
        updatedAt: Long
    ) {
        t2.h_2.o(
            database,
            ProductCategoryOrSyncUpdate(stockJson, updatedAt, shopId, productId, 0),
            false,
            true
        )
    }

    override suspend fun markProductsSynced(
        shopId: String,
        productIds: List<String>,
        syncedAt: String
    ) {
        // The placeholders run in this order: the syncStatus value (which receives syncedAt), then
        // shopId, then the ids. StatementBinder receives them in that same order.
        val builder = StringBuilder("UPDATE products SET syncStatus = ? WHERE shopId = ? AND id IN (")
        t2.h_2.a(productIds.size, builder)
        val ph = builder.append(")").toString()
        t2.h_2.o(
            database,
            StatementBinder(0, ph, syncedAt, shopId, productIds),
            false,
            true
        )
    }

    /**
     * Names sales and sale_items as well as products in its table list, like observeProductSales
     * and observeProductUsage.
     */
    override fun observeProducts(shopId: String): p2.j<List<ProductEntity>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopDataQuery2(shopId, 13)
        )
    }

    override fun observeProductSales(shopId: String): p2.j<List<Any>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopDataQuery2(shopId, 17)
        )
    }

    /**
     * productId may be null and is passed on unchanged with code 12.
     */
    override fun observeProductUsage(
        shopId: String,
        productId: String?
    ): p2.j<List<Any>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products", "sales", "sale_items"),
            ShopQueries(shopId, productId, 12)
        )
    }

    /**
     * getSaleById and getSaleItems pass the sale id in the first slot of ShopDataQuery2, where
     * other callers pass a shopId. Codes 12 and 11 pick the statement.
     */
    override suspend fun getSaleById(saleId: String): Any? {
        return t2.h_2.o(
            database,
            ShopDataQuery2(saleId, 12),
            true,
            false
        )
    }

    override suspend fun getSaleItems(saleId: String): List<Any> {
        return t2.h_2.o(
            database,
            ShopDataQuery2(saleId, 11),
            true,
            false
        )
    }

    override suspend fun getSalesByCustomer(
        shopId: String,
        customerId: String
    ): List<Any> {
        return t2.h_2.o(
            database,
            ShopQueries(shopId, customerId, 13),
            true,
            false
        )
    }

    override suspend fun getSalesByPhone(
        shopId: String,
        phoneNumber: String
    ): List<Any> {
        return t2.h_2.o(
            database,
            ShopQueries(shopId, phoneNumber, 16),
            true,
            false
        )
    }

    override fun observeProductsList(shopId: String): p2.j<List<Any>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 18)
        )
    }

    /**
     * Typed to return one nullable ProductEntity, chosen by ShopQueries code 14.
     */
    override suspend fun getProductsByBarcode(
        shopId: String,
        barcode: String
    ): ProductEntity? {
        return t2.h_2.o(
            database,
            ShopQueries(shopId, barcode, 14),
            true,
            false
        )
    }

    override suspend fun getProductIds(shopId: String): List<String> {
        return t2.h_2.o(
            database,
            ShopDataQuery2(shopId, 14),
            true,
            false
        )
    }

    override suspend fun insertProduct(product: ProductEntity) {
        t2.h_2.o(
            database,
            app.dispatch2.DatabaseAction(15, this, product),
            false,
            true
        )
    }

    override suspend fun insertAll(products: List<ProductEntity>) {
        t2.h_2.o(
            database,
            app.dispatch2.DatabaseAction(16, this, products),
            false,
            true
        )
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
    ): p2.j<List<ProductEntity>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products", "products_fts"),
            ShopQueryTask(0, shopId, query, barcode)
        )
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
        t2.h_2.a(productIds.size, builder)
        val ph = builder.append(")").toString()
        return t2.h_2.o(
            database,
            RoomQueryTask(ph, shopId, productIds, 3),
            true,
            false
        )
    }

    override suspend fun updateCategory(shopId: String, productId: String, updatedAt: Long) {
        t2.h_2.o(
            database,
            SyncStatusUpdater(shopId, productId, updatedAt),
            false,
            true
        )
    }

    /**
     * Takes no product ids, so only shopId and the new status reach ShopQueries code 15.
     */
    override suspend fun updateSyncStatus(shopId: String, syncStatus: String) {
        t2.h_2.o(
            database,
            ShopQueries(shopId, syncStatus, 15),
            false,
            true
        )
    }

    override suspend fun deleteProductsByShop(shopId: String) {
        t2.h_2.o(
            database,
            ShopDataQuery2(shopId, 9),
            false,
            true
        )
    }

    override fun observeProductsSync(shopId: String): p2.j<List<ItemSyncState>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 8)
        )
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
    ): p2.j<List<ProductEntity>> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products", "products_fts"),
            StoreRecordUpdater(2, shopId, barcode, query, tokenPrefix)
        )
    }

    override fun observeProductCount(shopId: String): p2.j<Int> {
        return xf.b_2.s(
            database,
            false,
            arrayOf("products"),
            ShopDataQuery2(shopId, 19)
        )
    }

    /**
     * Looks up a product by id alone, with no shopId.
     */
    override suspend fun getProduct(productId: String): ProductEntity? {
        return t2.h_2.o(
            database,
            ShopDataQuery2(productId, 10),
            true,
            false
        )
    }

    override suspend fun getProductCount(shopId: String): Int {
        return t2.h_2.o(
            database,
            ShopDataQuery2(shopId, 15),
            true,
            false
        )
    }

    override suspend fun getUnsyncedProducts(shopId: String): List<ItemSyncState> {
        return t2.h_2.o(
            database,
            ShopDataQuery2(shopId, 16),
            true,
            false
        )
    }
}
