/*
 * Saves a checkout as a sale by handing every value captured at construction to
 * SaleTransactionLambda inside repository.database.withTransaction. The amounts, timestamps and
 * optional sale, customer, payment and receipt fields pass through untouched. The items and
 * payments lists, typed only as List<*>, are also passed through without inspection.
 */
package app.repository

import androidx.room.withTransaction
import app.model.ShopInfo
import app.ui.CheckoutState

/**
 * Saves a sale: runs [SaleTransactionLambda] with all held values inside one
 * Room transaction, so the sale is written fully or not at all.
 */
internal class SaleSaveLambda(
    private val amount: Double,
    private val createdAt: Long,
    private val updatedAt: Long,
    private val discount: Double?,
    private val tax: Double?,
    private val saleId: String?,
    private val customerId: String?,
    private val customerName: String?,
    private val paymentMethod: String?,
    private val status: String?,
    private val reference: String?,
    private val note: String?,
    private val cashierId: String?,
    private val cashierName: String?,
    private val deviceId: String?,
    private val currency: String?,
    private val receiptNumber: String?,
    private val source: String?,
    private val items: List<*>,
    private val payments: List<*>,
    private val repository: SalesRepository,
    private val checkout: CheckoutState,
    private val shop: ShopInfo,
) {
    /**
     * Each call starts a new transaction over the same held values, so calling invoke twice
     * repeats the whole save.
     */
    suspend operator fun invoke() {
        run()
    }

    suspend fun run() {
        // An exception thrown by SaleTransactionLambda rolls back every write made inside the
        // block and is rethrown to the caller of run.
        repository.database.withTransaction {
            // The argument order must match SaleTransactionLambda's constructor exactly. Many
            // neighbouring parameters share the type String? or Double?, so swapping two of them
            // would still compile but pass the wrong values.
            SaleTransactionLambda(
                amount,
                createdAt,
                updatedAt,
                discount,
                tax,
                saleId,
                customerId,
                customerName,
                paymentMethod,
                status,
                reference,
                note,
                cashierId,
                cashierName,
                deviceId,
                currency,
                receiptNumber,
                source,
                items,
                payments,
                repository,
                checkout,
                shop,
            )()
        }
    }
}
