/*
 * Implements SaleDao over the sales and sale_items tables. Each method wraps its arguments in a
 * small query object and hands that object, with database1, to performSuspending. Reads pass the flags
 * (true, false) and writes pass (false, true), so a new method must pick the pair that matches its
 * kind. Several methods share one query class and differ only in a trailing integer, which must
 * stay paired with its method. The observe methods instead give createFlow the query together with
 * the names of the tables it reads.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import app.model.DailySalesTotal
import app.model.HourlySalesTotal
import app.model.PaymentBreakdown
import app.model.ProfitCoverage
import app.model.RecentSaleItemRecord


import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.appendPlaceholders

import app.model.TopSellingItem
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity

class SaleDao_Impl(
    database: RoomDatabase,
) : SaleDao {
    /**
     * Held as a field so that every method below hands the same database to performSuspending or createFlow.
     */
    val database1 = database

    /**
     * Both adapters are created once per DAO. insertSale writes through insertAdapter and
     * upsertAll through updateAdapter.
     */
    val insertAdapter = EntityInsertAdapter(13)
    val updateAdapter = EntityInsertAdapter(14)

    override suspend fun getSalesPage(
        shopId: String,
        cursor: String,
        cursorId: String,
        limit: Int,
    ): List<SaleEntity> {
        // cursor, cursorId and limit are forwarded unchanged, and 0 is passed as the last argument
        // of SalesPageQuery.
        val query = SalesPageQuery(shopId, cursor, cursorId, limit, 0)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun insertSale(sale: SaleEntity) {
        // INSERT OR ABORT: a sale whose id already exists fails instead of being replaced.
        val query = { connection: SQLiteConnection -> insertAdapter.insert(connection, sale) }
        performSuspending(database1, false, true, query)
    }

    override suspend fun getSaleItem(
        saleId: String,
        shopId: String,
        id: String,
    ): Int {
        // ShopQueryTask takes its integer first: 1 here, 4 for updateSaleStatus, 2 for
        // updatePaymentStatus. The changing value always goes ahead of
        // shopId and id.
        val query = ShopQueryTask(1, saleId, shopId, id)
        return performSuspending(database1, true, false, query) as Int
    }

    override suspend fun updateSaleStatus(
        shopId: String,
        id: String,
        status: String,
    ) {
        val query = ShopQueryTask(4, status, shopId, id)
        performSuspending(database1, false, true, query)
    }

    override suspend fun getSale(
        shopId: String,
        id: String,
    ): SaleEntity? {
        // ShopQueryTask2 puts shopId and id first and the integer last. 21 goes with this read,
        // while setSaleReceipt and deleteSaleById pass identical arguments with 22 and 23.
        val query = ShopQueries(shopId, id, 21)
        return performSuspending(database1, true, false, query) as SaleEntity?
    }

    override suspend fun updatePaymentStatus(
        shopId: String,
        id: String,
        paymentStatus: String,
    ) {
        val query = ShopQueryTask(2, paymentStatus, shopId, id)
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateSyncStatus(
        shopId: String,
        id: String,
        syncStatus: String,
    ) {
        // ShopQueryTask's kind 3 is the pay-later conversion (customerId, PAY_LATER, UNPAID), not this
        // update: the sale's own syncStatus is written by the one-id form of updateSyncStatusByIds.
        val query = StatementBinder(1, "UPDATE sales SET syncStatus = ? WHERE shopId = ? AND id IN (?)", syncStatus, shopId, listOf(id))
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateSyncStatusByIds(
        shopId: String,
        ids: List<String>,
        syncStatus: String,
    ) {
        // The IN list is built from ids.size, so each list length produces different SQL text; for
        // example, three ids and four ids give two distinct statements. appendPlaceholders receives the
        // count and the builder before the closing parenthesis is appended.
        val stringBuilder = StringBuilder("UPDATE sales SET syncStatus = ? WHERE shopId = ? AND id IN (")
        appendPlaceholders(stringBuilder, ids.size)
        val sql = stringBuilder.append(")").toString()

        // UpdateCategorySortOrderStatement2 gets the finished SQL, then syncStatus, shopId and ids
        // in the order the SQL names them: the SET value first, then shopId, then the id list.
        val query = StatementBinder(1, sql, syncStatus, shopId, ids)
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateSaleTotals(
        shopId: String,
        id: String,
        subtotalRupees: Double,
        taxRupees: Double,
        discountRupees: Double,
        totalRupees: Double,
        subtotalPaise: Long,
        taxPaise: Long,
        discountPaise: Long,
        totalPaise: Long,
    ) {
        // SaleTotalsUpdater takes each rupee amount followed by its paise twin, in the order
        // subtotal, tax, discount, total, with shopId and id last. That is not this method's
        // parameter order, so any reordering must keep each rupee value beside its own paise
        // value.
        val query =
            SaleTotalsUpdater(
                subtotalRupees,
                subtotalPaise,
                taxRupees,
                taxPaise,
                discountRupees,
                discountPaise,
                totalRupees,
                totalPaise,
                shopId,
                id,
            )
        performSuspending(database1, false, true, query)
    }

    override suspend fun updateSaleStatus(
        shopId: String,
        id: String,
        status: String,
        paymentStatus: String,
        paymentMode: String,
        billedByStaffName: String?,
    ) {
        // A null staff name binds NULL, and COALESCE then keeps the stored name.
        performSuspending(database1, false, true) { connection ->
            connection.write(
                "UPDATE sales SET status = ?, paymentStatus = ?, paymentMode = ?, billedByStaffName = COALESCE(?, billedByStaffName), syncStatus = 'PENDING' WHERE shopId = ? AND id = ?",
                status, paymentStatus, paymentMode, billedByStaffName, shopId, id,
            )
        }
    }

    override suspend fun updateSaleCustomer(
        shopId: String,
        id: String,
        customerId: String?,
        note: String?,
    ) {
        // StoreRecordUpdater kind 3 writes customerId and note, keyed by shop id then sale id.
        val query = StoreRecordUpdater(3, customerId, note, shopId, id)
        performSuspending(database1, false, true, query)
    }

    override suspend fun deleteSaleById(
        shopId: String,
        id: String,
    ) {
        val query = ShopQueries(shopId, id, 23)
        performSuspending(database1, false, true, query)
    }

    override suspend fun deleteSalesForShop(
        shopId: String,
    ) {
        // ShopDataQuery takes only shopId and an integer. The same class also serves
        // getSalesForShop (1), getPendingSales (2), observeSales (0) and the other shop-wide calls
        // below.
        val query = ShopDataQuery(shopId, 3)
        performSuspending(database1, false, true, query)
    }

    override suspend fun upsertAll(sales: List<SaleEntity>) {
        val query = { connection: SQLiteConnection -> updateAdapter.insert(connection, sales) }
        performSuspending(database1, false, true, query)
    }

    override suspend fun setSaleReceipt(
        shopId: String,
        id: String,
    ) {
        val query = ShopQueries(shopId, id, 22)
        performSuspending(database1, false, true, query)
    }

    override suspend fun loadSalesTotals(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): Double {
        // The window bounds are forwarded unchanged to SalesReportQuery. All range methods below
        // share this class and differ only in the final integer: 1, 12, 10, 9, 8 and so on.
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 1)
        return performSuspending(database1, true, false, query) as Double
    }

    override suspend fun getSalesStats(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): List<HourlySalesTotal> {
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 12)
        return performSuspending(database1, true, false, query) as List<HourlySalesTotal>
    }

    override suspend fun getSalesTotal(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): ProfitCoverage {
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 10)
        return performSuspending(database1, true, false, query) as ProfitCoverage
    }

    override suspend fun countSalesInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): Int {
        val query = SalesReportQuery(shopId, start, end, 9)
        return performSuspending(database1, true, false, query) as Int
    }

    override suspend fun sumSalesInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): Double {
        val query = SalesReportQuery(shopId, start, end, 8)
        return performSuspending(database1, true, false, query) as Double
    }

    override suspend fun getSalesWithItems(
        shopId: String,
        start: Long,
        end: Long,
    ): List<SaleEntity> {
        // This call passes 6 to SalesReportQuery and returns app.dao.SaleWithItemsRow rows.
        // observeProductSales passes 5 and yields SaleWithItems instead.
        val query = SalesReportQuery(shopId, start, end, 6)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getTopProducts(
        shopId: String,
        start: Long,
        end: Long,
        limit: Int,
    ): List<TopSellingItem> {
        // This is the only range method with its own query class. TopProductsQuery keeps sales
        // whose createdAt lies between start and end, with both bounds included.
        val query = TopProductsQuery(shopId, start, end, limit)
        return performSuspending(database1, true, false, query) as List<TopSellingItem>
    }

    override suspend fun getSalesByIds(
        shopId: String,
        saleIds: ArrayList<String>,
    ): List<SaleEntity> {
        // The IN list is built the same way as in updateSyncStatusByIds, sized from saleIds.size.
        // EntityQueryBlock then gets the SQL, shopId and the ids.
        val stringBuilder = StringBuilder("SELECT * FROM sales WHERE shopId = ? AND id IN (")
        appendPlaceholders(stringBuilder, saleIds.size)
        val sql = stringBuilder.append(")").toString()

        val query = EntityQueryBlock(2, sql, shopId, saleIds)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getMaxReceiptSequence(
        shopId: String,
    ): Long? {
        val query = ShopDataQuery(shopId, 2)
        return performSuspending(database1, true, false, query) as Long?
    }

    override suspend fun getSalesForShop(
        shopId: String,
    ): List<SaleEntity> {
        val query = ShopDataQuery(shopId, 1)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getPendingSales(
        shopId: String,
    ): List<SaleEntity> {
        val query = ShopDataQuery(shopId, 8)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getLatestCreatedAt(
        shopId: String,
    ): Long {
        val query = ShopDataQuery(shopId, 5)
        return performSuspending(database1, true, false, query) as Long
    }

    override suspend fun getRevenueInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): List<PaymentBreakdown> {
        val query = SalesReportQuery(shopId, start, end, 11)
        return performSuspending(database1, true, false, query) as List<PaymentBreakdown>
    }

    override suspend fun getSalesInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): List<DailySalesTotal> {
        val query = SalesReportQuery(shopId, start, end, 7)
        return performSuspending(database1, true, false, query) as List<DailySalesTotal>
    }

    override suspend fun getCompletedSalesInRange(
        shopId: String,
        startMs: Long,
        endMs: Long,
    ): List<PaymentBreakdown> {
        val query = SalesReportQuery(shopId, startMs, endMs, 3)
        return performSuspending(database1, true, false, query) as List<PaymentBreakdown>
    }

    override suspend fun getSalesInRangeList(
        shopId: String,
        startMs: Long,
        endMs: Long,
    ): List<TopSellingItem> {
        val query = SalesReportQuery(shopId, startMs, endMs, 4)
        return performSuspending(database1, true, false, query) as List<TopSellingItem>
    }

    override suspend fun getSaleItemsByName(
        shopId: String,
        name: String,
    ): List<SaleItemEntity> {
        val query = ShopQueries(shopId, name, 20)
        return performSuspending(database1, true, false, query) as List<SaleItemEntity>
    }

    override suspend fun getSalesCreatedAfter(
        shopId: String,
        createdAfter: Long,
    ): List<SaleEntity> {
        // SalesQuery pairs shopId with a single timestamp. Integers 4 and 5 are the one-shot reads
        // by created time and updated time, while 3, 1 and 2 serve the observe methods.
        val query = SalesQuery(shopId, createdAfter, 4)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getSalesUpdatedAfter(
        shopId: String,
        updatedAfter: Long,
    ): List<SaleEntity> {
        val query = SalesQuery(shopId, updatedAfter, 5)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun loadSales(
        shopId: String,
    ): List<SaleEntity> {
        val query = SaleListQuery(shopId, 29)
        return performSuspending(database1, true, false, query) as List<SaleEntity>
    }

    override suspend fun getLatestCompletedCreatedAt(
        shopId: String,
    ): Long {
        val query = ShopDataQuery(shopId, 6)
        return performSuspending(database1, true, false, query) as Long
    }

    override fun observeSales(shopId: String): Flow<List<SaleEntity>> {
        // The tables array lists the table names handed to createFlow alongside the query. Methods
        // whose query involves sale_items list both sale_items and sales.
        val tables = arrayOf("sales")
        val query = ShopDataQuery(shopId, 0)
        return createFlow(database1, false, tables, query) as Flow<List<SaleEntity>>
    }

    override fun observeSalesFrom(start: Long, shopId: String): Flow<List<SaleEntity>> {
        val tables = arrayOf("sales")
        // This method takes start before shopId, but SalesQuery takes shopId first, so the two
        // orders must not be confused when either signature is edited.
        val query = SalesQuery(shopId, start, 3)
        return createFlow(database1, false, tables, query) as Flow<List<SaleEntity>>
    }

    override fun observeRecentSales(createdAfter: Long, shopId: String): Flow<Int> {
        val tables = arrayOf("sales")
        val query = SalesQuery(shopId, createdAfter, 1)
        return createFlow(database1, false, tables, query) as Flow<Int>
    }

    override fun observeSalesForShop(
        shopId: String,
    ): Flow<List<SaleEntity>> {
        val tables = arrayOf("sales")
        val query = ShopDataQuery(shopId, 4)
        return createFlow(database1, false, tables, query) as Flow<List<SaleEntity>>
    }

    override fun observeSalesUpdatedSince(
        updatedAfter: Long,
        shopId: String,
    ): Flow<List<SaleEntity>> {
        val tables = arrayOf("sales")
        val query = SalesQuery(shopId, updatedAfter, 2)
        return createFlow(database1, false, tables, query) as Flow<List<SaleEntity>>
    }

    override fun observeSaleItemsInRange(
        start: Long,
        shopId: String,
        end: Long,
    ): Flow<Double> {
        val tables = arrayOf("sale_items", "sales")
        // This is the same reversal as in observeSalesFrom: start and shopId swap places, and end
        // moves to third, when passed to SalesReportQuery.
        val query = SalesReportQuery(shopId, start, end, 2)
        return createFlow(database1, false, tables, query) as Flow<Double>
    }

    override fun observeSalesByStatus(
        shopId: String,
        status: String,
    ): Flow<List<SaleEntity>> {
        val tables = arrayOf("sales")
        // status fills the second slot of ShopQueryTask2, where getSale puts the sale id.
        val query = ShopQueries(shopId, status, 19)
        return createFlow(database1, false, tables, query) as Flow<List<SaleEntity>>
    }

    override fun observeProductSales(start: Long, shopId: String, end: Long): Flow<List<TopSellingItem>> {
        val tables = arrayOf("sale_items", "sales")
        val query = SalesReportQuery(shopId, start, end, 5)
        return createFlow(database1, false, tables, query) as Flow<List<TopSellingItem>>
    }

    override fun observeAllSaleItems(shopId: String): Flow<List<RecentSaleItemRecord>> {
        val tables = arrayOf("sale_items", "sales")
        val query = ShopDataQuery(shopId, 7)
        return createFlow(database1, false, tables, query) as Flow<List<RecentSaleItemRecord>>
    }
}
