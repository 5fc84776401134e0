// Not built: the recovered text of SaleDao_Impl (the built copy, app/data/dao/SaleDao_Impl.kt); kept as found.
/*
 * Implements SaleDao over the sales and sale_items tables. Each method wraps its arguments in a
 * small query object and hands that object, with database1, to t2.h_2.o. Reads pass the flags
 * (true, false) and writes pass (false, true), so a new method must pick the pair that matches its
 * kind. Several methods share one query class and differ only in a trailing integer, which must
 * stay paired with its method. The observe methods instead give xf.b_2.s the query together with
 * the names of the tables it reads.
 */
package app.data.dao

import app.model.TopSellingItem
import app.settings.ui.PrinterSetupHandler
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity

class SaleDaoImpl(
    database: n2.u_2,
) : SaleDao {
    /**
     * Held as a field so that every method below hands the same database to t2.h_2.o or xf.b_2.s.
     */
    val database1 = database

    /**
     * Both adapters are created once per DAO. DatabaseAction receives this DAO rather than the
     * adapters in insertSale and deleteSalesByIds.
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
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun insertSale(sale: SaleEntity): Unit {
        // DatabaseAction gets this DAO as well as the sale. Passing 18 here and 19 in
        // deleteSalesByIds is all that tells the two calls apart.
        val query = DatabaseAction(18, this, sale)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun getSaleItem(
        saleId: String,
        shopId: String,
        id: String,
    ): SaleItemEntity? {
        // ShopQueryTask takes its integer first: 1 here, 4 for updateSaleStatus, 2 for
        // updateSaleNotes and 3 for updateSyncStatus. The changing value always goes ahead of
        // shopId and id.
        val query = ShopQueryTask(1, saleId, shopId, id)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun updateSaleStatus(
        shopId: String,
        id: String,
        status: String,
    ): Unit {
        val query = ShopQueryTask(4, status, shopId, id)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun getSale(
        shopId: String,
        id: String,
    ): SaleEntity? {
        // ShopQueryTask2 puts shopId and id first and the integer last. 21 goes with this read,
        // while setSaleReceipt and deleteSaleById pass identical arguments with 22 and 23.
        val query = ShopQueryTask2(shopId, id, 21)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun updateSaleNotes(
        shopId: String,
        id: String,
        notes: String?,
    ): Unit {
        val query = ShopQueryTask(2, notes, shopId, id)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateSyncStatus(
        shopId: String,
        id: String,
        syncStatus: String,
    ): Unit {
        val query = ShopQueryTask(3, syncStatus, shopId, id)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateSyncStatusByIds(
        shopId: String,
        ids: List<String>,
        syncStatus: String,
    ): Unit {
        // The IN list is built from ids.size, so each list length produces different SQL text; for
        // example, three ids and four ids give two distinct statements. t2.h_2.a receives the
        // count and the builder before the closing parenthesis is appended.
        val stringBuilder = x.e_2.b("UPDATE sales SET syncStatus = ? WHERE shopId = ? AND id IN (")
        t2.h_2.a(ids.size, stringBuilder)
        val sql = stringBuilder.append(")").toString()

        // UpdateCategorySortOrderStatement2 gets the finished SQL, then syncStatus, shopId and ids
        // in the order the SQL names them: the SET value first, then shopId, then the id list.
        val query = UpdateCategorySortOrderStatement2(1, sql, syncStatus, shopId, ids)
        return t2.h_2.o(database1, query, false, true)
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
    ): Unit {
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
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateSaleDetails(
        shopId: String,
        id: String,
        totalAmountRupees: String,
        totalAmountPaise: String,
        discountAmountRupees: String,
        discountAmountPaise: String,
    ): Unit {
        // The four amounts arrive as Strings and are passed on without conversion, followed by
        // shopId and id, with 3 as PrinterSetupHandler's last argument.
        val query =
            PrinterSetupHandler(
                totalAmountRupees,
                totalAmountPaise,
                discountAmountRupees,
                discountAmountPaise,
                shopId,
                id,
                3,
            )
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun updateSaleItem(
        shopId: String,
        id: String,
        name: String,
        value: String,
    ): Unit {
        // StatementBinder receives name and value ahead of shopId and id here.
        // CategoryDaoImpl.updateCategory, which passes 0, puts shopId and id in the middle
        // instead, so argument positions are not the same across calls.
        val query = StatementBinder(3, name, value, shopId, id)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun deleteSaleById(
        shopId: String,
        id: String,
    ): Unit {
        val query = ShopQueryTask2(shopId, id, 23)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun deleteSalesForShop(
        shopId: String,
    ): Unit {
        // ShopDataQuery takes only shopId and an integer. The same class also serves
        // getSalesForShop (1), getPendingSales (2), observeSales (0) and the other shop-wide calls
        // below.
        val query = ShopDataQuery(shopId, 3)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun deleteSalesByIds(
        ids: List<String>,
    ): Unit {
        val query = DatabaseAction(19, this, ids)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun setSaleReceipt(
        shopId: String,
        id: String,
    ): Unit {
        val query = ShopQueryTask2(shopId, id, 22)
        return t2.h_2.o(database1, query, false, true)
    }

    override suspend fun loadSalesTotals(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): app.repository.RevenueSummary {
        // The window bounds are forwarded unchanged to SalesReportQuery. All range methods below
        // share this class and differ only in the final integer: 1, 12, 10, 9, 8 and so on.
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 1)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesStats(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): SalesAggregate {
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 12)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesTotal(
        shopId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): NullableDoubleAggregate {
        val query = SalesReportQuery(shopId, startInclusive, endExclusive, 10)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesTotalInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): NullableDoubleAggregate {
        val query = SalesReportQuery(shopId, start, end, 9)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesAverage(
        shopId: String,
        start: Long,
        end: Long,
    ): NullableDoubleAggregate {
        val query = SalesReportQuery(shopId, start, end, 8)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesWithItems(
        shopId: String,
        start: Long,
        end: Long,
    ): List<app.dao.SaleWithItemsRow> {
        // This call passes 6 to SalesReportQuery and returns app.dao.SaleWithItemsRow rows.
        // observeProductSales passes 5 and yields SaleWithItems instead.
        val query = SalesReportQuery(shopId, start, end, 6)
        return t2.h_2.o(database1, query, true, false)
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
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesByIds(
        shopId: String,
        saleIds: ArrayList<String>,
    ): List<SaleEntity> {
        // The IN list is built the same way as in updateSyncStatusByIds, sized from saleIds.size.
        // EntityQueryBlock then gets the SQL, shopId and the ids.
        val stringBuilder = x.e_2.b("SELECT * FROM sales WHERE shopId = ? AND id IN (")
        t2.h_2.a(saleIds.size, stringBuilder)
        val sql = stringBuilder.append(")").toString()

        val query = EntityQueryBlock(2, sql, shopId, saleIds)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getPendingSales(
        shopId: String,
    ): List<SaleEntity> {
        val query = ShopDataQuery(shopId, 2)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesForShop(
        shopId: String,
    ): List<SaleEntity> {
        val query = ShopDataQuery(shopId, 1)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesTotalForShop(
        shopId: String,
    ): Double? {
        val query = ShopDataQuery(shopId, 8)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSaleItemsForShop(
        shopId: String,
    ): List<SaleItemEntity> {
        val query = ShopDataQuery(shopId, 5)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getRevenueInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): Double? {
        val query = SalesReportQuery(shopId, start, end, 11)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesInRange(
        shopId: String,
        start: Long,
        end: Long,
    ): Double? {
        val query = SalesReportQuery(shopId, start, end, 7)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getCompletedSalesInRange(
        shopId: String,
        startMs: Long,
        endMs: Long,
    ): List<SaleEntity> {
        val query = SalesReportQuery(shopId, startMs, endMs, 3)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesInRangeList(
        shopId: String,
        startMs: Long,
        endMs: Long,
    ): List<SaleEntity> {
        val query = SalesReportQuery(shopId, startMs, endMs, 4)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSaleItemsByName(
        shopId: String,
        name: String,
    ): List<SaleItemEntity> {
        val query = ShopQueryTask2(shopId, name, 20)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesCreatedAfter(
        shopId: String,
        createdAfter: Long,
    ): List<SaleEntity> {
        // SalesQuery pairs shopId with a single timestamp. Integers 4 and 5 are the one-shot reads
        // by created time and updated time, while 3, 1 and 2 serve the observe methods.
        val query = SalesQuery(shopId, createdAfter, 4)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSalesUpdatedAfter(
        shopId: String,
        updatedAfter: Long,
    ): List<SaleEntity> {
        val query = SalesQuery(shopId, updatedAfter, 5)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun loadSales(
        shopId: String,
    ): List<SaleEntity> {
        val query = SaleListQuery(shopId, 29)
        return t2.h_2.o(database1, query, true, false)
    }

    override suspend fun getSaleForShop(
        shopId: String,
    ): SaleEntity? {
        val query = ShopDataQuery(shopId, 6)
        return t2.h_2.o(database1, query, true, false)
    }

    override fun observeSales(shopId: String): p2.j<List<SaleEntity>> {
        // The tables array lists the table names handed to xf.b_2.s alongside the query. Methods
        // whose query involves sale_items list both sale_items and sales.
        val tables = arrayOf("sales")
        val query = ShopDataQuery(shopId, 0)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSalesFrom(start: Long, shopId: String): p2.j<List<SaleEntity>> {
        val tables = arrayOf("sales")
        // This method takes start before shopId, but SalesQuery takes shopId first, so the two
        // orders must not be confused when either signature is edited.
        val query = SalesQuery(shopId, start, 3)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeRecentSales(createdAfter: Long, shopId: String): p2.j<List<SaleEntity>> {
        val tables = arrayOf("sales")
        val query = SalesQuery(shopId, createdAfter, 1)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSalesForShop(
        shopId: String,
    ): p2.j<List<SaleEntity>> {
        val tables = arrayOf("sales")
        val query = ShopDataQuery(shopId, 4)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSalesUpdatedSince(
        updatedAfter: Long,
        shopId: String,
    ): p2.j<List<SaleEntity>> {
        val tables = arrayOf("sales")
        val query = SalesQuery(shopId, updatedAfter, 2)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSaleItemsInRange(
        start: Long,
        shopId: String,
        end: Long,
    ): p2.j<List<SaleItemEntity>> {
        val tables = arrayOf("sale_items", "sales")
        // This is the same reversal as in observeSalesFrom: start and shopId swap places, and end
        // moves to third, when passed to SalesReportQuery.
        val query = SalesReportQuery(shopId, start, end, 2)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeSalesByStatus(
        shopId: String,
        status: String,
    ): p2.j<List<SaleEntity>> {
        val tables = arrayOf("sales")
        // status fills the second slot of ShopQueryTask2, where getSale puts the sale id.
        val query = ShopQueryTask2(shopId, status, 19)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeProductSales(start: Long, shopId: String, end: Long): p2.j<List<SaleWithItems>> {
        val tables = arrayOf("sale_items", "sales")
        val query = SalesReportQuery(shopId, start, end, 5)
        return xf.b_2.s(database1, false, tables, query)
    }

    override fun observeAllSaleItems(shopId: String): p2.j<List<SaleItemEntity>> {
        val tables = arrayOf("sale_items", "sales")
        val query = ShopDataQuery(shopId, 7)
        return xf.b_2.s(database1, false, tables, query)
    }
}
