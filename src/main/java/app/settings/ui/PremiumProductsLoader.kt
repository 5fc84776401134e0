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
            val pricesFromPlay = productDetails.mapNotNull { details ->
                val oneTimeOffer = details.oneTimePurchaseOfferDetails
                val offerDetails = BillingUtils.selectOfferDetails(details, null)
                val fallbackPhase = offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()
                val resolvedFormattedPrice = oneTimeOffer?.formattedPrice
                    ?: fallbackPhase?.formattedPrice
                    .orEmpty()
                // The amount falls back to 0 when neither source has a price.
                val resolvedAmountMicros = oneTimeOffer?.priceAmountMicros
                    ?: fallbackPhase?.priceAmountMicros
                    ?: 0L
                val resolvedCurrencyCode = oneTimeOffer?.priceCurrencyCode
                    ?: fallbackPhase?.priceCurrencyCode
                    .orEmpty()
                // Products whose price text is blank are dropped, and toMap keeps the last entry
                // for a repeated product id.
                if (resolvedFormattedPrice.isBlank()) {
                    null
                } else {
                    details.productId to PlayPriceInfo(
                        formattedPrice = resolvedFormattedPrice,
                        priceCurrencyCode = resolvedCurrencyCode,
                        priceAmountMicros = resolvedAmountMicros
                    )
                }
            }.toMap()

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
