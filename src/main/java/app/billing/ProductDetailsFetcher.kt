/*
 * Loads Play product details for a fixed list of IDs and publishes them into the manager's
 * activePurchases flow. fetch first queries every ID at once, once as a subscription and once as a
 * one-time product. Only when both batch calls yield nothing does it query each ID and type on its
 * own, so n IDs cost 2n more calls. The combined list is de-duplicated by product ID before it
 * replaces the shared value, and fetch must run in a coroutine.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

/**
 * Fetches product details from the Play API for the given product IDs.
 *
 * All IDs are first queried in one batch per product type; only if that finds nothing
 * is each ID queried on its own. Results are stored in [BillingManager.activePurchases].
 */
internal class ProductDetailsFetcher(
    private val productIds: List<String>,
    private val manager: BillingManager,
) {
    /**
     * fetch makes no connection check of its own. Non-OK responses are skipped without logging, so
     * a disconnected client simply yields an empty result.
     */
    suspend fun fetch() {
        val products = manager.billingClient

        val batched = mutableListOf<ProductDetails>()
        for (productType in listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
            val batchParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productIds.map {
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(productType)
                            .build()
                    }
                )
                .build()
            val result = products.queryProductDetails(batchParams)
            if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null list counts as empty, so an OK response without a list adds nothing.
                val fetched = result.productDetailsList ?: emptyList()
                if (fetched.isNotEmpty()) {
                    manager.logMessage("Found batched product details ($productType): ${fetched.map { it.productId }}")
                    batched.addAll(fetched)
                }
            }
        }

        val fetched = mutableListOf<ProductDetails>()
        if (batched.isNotEmpty()) {
            fetched.addAll(batched)
        } else {
            for (id in productIds) {
                for (productType in listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
                    val fallbackParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(
                            listOf(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(id)
                                    .setProductType(productType)
                                    .build(),
                            )
                        )
                        .build()
                    val fallbackResult = products.queryProductDetails(fallbackParams)
                    if (fallbackResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val details = fallbackResult.productDetailsList ?: emptyList()
                        if (details.isNotEmpty()) {
                            manager.logMessage("Found product details for $id ($productType): ${details.map { it.productId }}")
                            fetched.addAll(details)
                        }
                    }
                }
            }
        }

        // An empty result never overwrites a non-empty list, so a failed refresh keeps the last
        // known details. With nothing fetched and nothing stored, this just writes an empty list
        // again.
        if (fetched.isNotEmpty() || manager.activePurchases.value.isEmpty()) {
            // Keeps the first entry for each ID. Subscriptions are queried before one-time
            // products, so an ID returned under both types keeps its SUBS details.
            val deduped = fetched.distinctBy { it.productId }
            manager.activePurchases.value = deduped
        }
    }
}
