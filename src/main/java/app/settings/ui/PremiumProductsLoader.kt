/*
 * Turns Play Billing product details into a price map. When any price resolves, it stores the map
 * in a shared reference and re-renders the plan cards.
 */
package app.settings.ui

import app.billing.BillingUtils
import com.android.billingclient.api.ProductDetails
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment

class PremiumProductsLoader(
    private val priceRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val layout: android.widget.LinearLayout,
    private val productList: java.util.ArrayList<Any?>,
    private val products: List<Any?>,
    private val view: android.view.View,
    private val fragment: PremiumUpgradeFragment,
    private val monthlyRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val yearlyRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>
) {
    suspend fun run(productDetails: List<ProductDetails>) {
        if (productDetails.isNotEmpty()) {
            // For each product, the one-time offer's values win. Otherwise the first pricing phase
            // of the offer chosen by BillingUtils is used. For example, a subscription without a
            // one-time offer takes its price text, micros and currency from that phase.
            val pricesFromPlay = PremiumUpgradeFragment.pricesOf(productDetails)

            // An empty result leaves priceRef and the existing cards untouched.
            if (pricesFromPlay.isNotEmpty()) {
                priceRef.element = pricesFromPlay
                PremiumUpgradeFragment.renderPlanCards(
                    layout, productList, products, view, fragment, priceRef, monthlyRef, yearlyRef
                )
            }
        }
    }

}
