/*
 * Reverses a sale when invoked by calling reverseSale on the owning repository with the shop id,
 * syncSource, hasReturnRefund and now, and returns its result unchanged.
 */
package app.repository

import app.model.ShopInfo

class ImportSaleContinuation(
    val owner: SalesRepository,
    val shop: ShopInfo,
    val syncSource: String,
    val hasReturnRefund: Boolean,
    val now: Long,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val repoSales = owner
        val shopParam = shop
        val barcodeParam = syncSource
        val dbService = now
        return repoSales.reverseSale(
            shopParam.shopId,
            barcodeParam,
            hasReturnRefund,
            dbService
        )
    }
}
