/*
 * Deletes one store's local rows for the chosen data groups (products, sales, customers) and then
 * removes sync-queue entries of the matching entity types. Finally it calls
 * settingsDao.deleteOlderThan with cutoffTime, and that call runs whatever the flags are.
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
        val settingsDao = repository.settingsDao

        if (clearProducts) {
            val brand = database.productDao()
            brand.deleteByStoreId(storeId)
            val category = database.categoryDao()
            category.deleteByStoreId(storeId)
            val unit = database.stockMovementDao()
            unit.deleteByStoreId(storeId)
            val order = database.purchaseDao()
            order.deleteByStoreId(storeId)
        }
        if (clearSales) {
            val validator = database.saleDao()
            validator.deleteByStoreId(storeId)
            val config = database.saleItemDao()
            config.deleteByStoreId(storeId)
            val payment = database.salePaymentDao()
            payment.deleteByStoreId(storeId)
            val printJob = database.printJobDao()
            printJob.deleteByStoreId(storeId)
        }
        if (clearCustomers) {
            val listDao = database.customerDao()
            listDao.deleteByStoreId(storeId)
            val ledgerDao = database.customerLedgerDao()
            ledgerDao.deleteByStoreId(storeId)
        }
        // With all three flags set, every queue entry for the store is removed, including entity
        // types not listed below. Otherwise only the listed types go; for example, clearProducts
        // alone removes PRODUCT, CATEGORY, STOCK_MOVEMENT and PURCHASE entries and leaves SALE
        // entries queued.
        if (clearProducts && clearSales && clearCustomers) {
            val queue = database.syncQueueDao()
            queue.deleteByStoreId(storeId)
        } else {
            if (clearProducts) {
                val dao1 = database.syncQueueDao()
                val list1 = listOf("PRODUCT", "CATEGORY", "STOCK_MOVEMENT", "PURCHASE")
                dao1.deleteByStoreIdAndEntityTypes(storeId, list1)
            }
            if (clearSales) {
                val dao2 = database.syncQueueDao()
                // The sales group covers both SALE_PAYMENT and PAYMENT entry types.
                val list2 = listOf("SALE", "SALE_ITEM", "SALE_PAYMENT", "PAYMENT")
                dao2.deleteByStoreIdAndEntityTypes(storeId, list2)
            }
            if (clearCustomers) {
                val dao3 = database.syncQueueDao()
                val list3 = listOf("CUSTOMER", "CUSTOMER_LEDGER")
                dao3.deleteByStoreIdAndEntityTypes(storeId, list3)
            }
        }
        // This runs even when all three flags are false.
        settingsDao.deleteOlderThan(storeId, cutoffTime)
    }
}
