/*
 * Deletes one store's local rows for the chosen data groups (products, sales, customers) and then
 * removes sync-queue entries of the matching entity types. Finally it deletes the store's
 * notifications older than cutoffTime, and that call runs whatever the flags are.
 */
package app.repository

class ClearLocalTablesAction(
    private val clearProducts: Boolean,
    private val repository: SettingsRepository,
    private val storeId: String,
    private val clearSales: Boolean,
    private val clearCustomers: Boolean,
    private val cutoffTime: Long
) {
    /**
     * Each delete is a separate suspend call and nothing here groups them into one transaction. If
     * one fails partway, the groups deleted before it stay deleted.
     */
    suspend fun run() {
        val database = repository.database

        if (clearProducts) {
            val brand = database.productDao()
            brand.deleteProductsByShop(storeId)
            val category = database.categoryDao()
            category.deleteCategoriesForShop(storeId)
            val unit = database.stockMovementDao()
            unit.deleteForShop(storeId)
            val order = database.purchaseDao()
            order.deleteByShop(storeId)
        }
        if (clearSales) {
            val validator = database.saleDao()
            validator.deleteSalesForShop(storeId)
            val config = database.saleItemDao()
            config.deleteItemsForShop(storeId)
            val payment = database.salePaymentDao()
            payment.deleteAllForShop(storeId)
            val printJob = database.printJobDao()
            printJob.deletePrintJobsForShop(storeId)
        }
        if (clearCustomers) {
            val listDao = database.customerDao()
            listDao.deleteCustomersForShop(storeId)
            val ledgerDao = database.customerLedgerDao()
            ledgerDao.deleteByShop(storeId)
        }
        // With all three flags set, every queue entry for the store is removed, including entity
        // types not listed below. Otherwise only the listed types go; for example, clearProducts
        // alone removes PRODUCT, CATEGORY, STOCK_MOVEMENT and PURCHASE entries and leaves SALE
        // entries queued.
        if (clearProducts && clearSales && clearCustomers) {
            val queue = database.syncQueueDao()
            queue.deleteSyncQueueForShop(storeId)
        } else {
            if (clearProducts) {
                val dao1 = database.syncQueueDao()
                val list1 = listOf("PRODUCT", "CATEGORY", "STOCK_MOVEMENT", "PURCHASE")
                dao1.deleteByEntityTypes(storeId, list1)
            }
            if (clearSales) {
                val dao2 = database.syncQueueDao()
                // The sales group covers both SALE_PAYMENT and PAYMENT entry types.
                val list2 = listOf("SALE", "SALE_ITEM", "SALE_PAYMENT", "PAYMENT")
                dao2.deleteByEntityTypes(storeId, list2)
            }
            if (clearCustomers) {
                val dao3 = database.syncQueueDao()
                val list3 = listOf("CUSTOMER", "CUSTOMER_LEDGER")
                dao3.deleteByEntityTypes(storeId, list3)
            }
        }
        // This runs even when all three flags are false.
        database.notificationDao().deleteOlderThan(cutoffTime, storeId)
    }
}
