/*
 * Queries Play product details for one product id and type through the suspending billing client
 * call. It returns the first entry when the response code is 0 (OK), and null on any other code or
 * an empty list.
 */
package app.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

class ProductDetailsQuery(private val productId: String, private val productType: String, private val billingManager: BillingManager) {
    suspend fun run(): ProductDetails? {
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build())).build()
        val result = billingManager.billingClient.queryProductDetails(params)
        return if (result.billingResult.responseCode == 0) {
            result.productDetailsList?.firstOrNull()
        } else {
            null
        }
    }
}
