/*
 * Counts the current shop's products, sales and customers in the local database. The shop id comes
 * from the first value of the shop info flow. Each count runs in its own try block, so one failing
 * query reports 0 for that count while the others still return real values.
 */
package app.repository

import kotlinx.coroutines.flow.first

class StockCountsLoader(private val source: SettingsManager) {
    suspend operator fun invoke(): StoreRecordCounts {
        val shopId = source.authRepository.licensePreferences.first()?.shopId
        // With no shop info, the loader returns all zeros without touching the database.
        return if (shopId == null) {
            StoreRecordCounts(0, 0, 0)
        } else {
            val productCount =
                try {
                    val productDao = source.database.productDao()
                    productDao.countProducts(shopId)
                } catch (e: Exception) {
                    // Any exception, including one thrown while getting the DAO, becomes a count
                    // of 0, which cannot be told apart from an empty table.
                    0
                }
            val saleCount =
                try {
                    val saleDao = source.database.saleDao()
                    saleDao.getSalesForShop(shopId).size
                } catch (e: Exception) {
                    0
                }
            val customerCount =
                try {
                    val customerDao = source.database.customerDao()
                    customerDao.countCustomers(shopId)
                } catch (e: Exception) {
                    0
                }
            StoreRecordCounts(productCount, saleCount, customerCount)
        }
    }
}
