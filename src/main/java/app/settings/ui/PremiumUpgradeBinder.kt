/*
 * Keeps the premium upgrade card in step with two view-model flows, collected in sibling
 * coroutines inside one coroutineScope, so bind() suspends until both collections end or the
 * caller is cancelled. The premium flag makes the card clickable only for non-premium users and
 * switches the hint text. The checkout state dims the card while loading and fills the name, hint
 * and price from product details, or shows a message. Both collectors write to the same card and
 * text views, so whichever emits last decides isClickable and the texts.
 */
package app.settings.ui

import android.view.View
import android.widget.TextView
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PremiumUpgradeBinder(
    private val fragment: PremiumUpgradeFragment,
    private val rootView: View,
    private val cardView: MaterialCardView,
    private val nameView: TextView,
    private val priceView: TextView
) {
    suspend fun bind() {
        coroutineScope {
            // The text views are looked up by id on every emission and written through ?., so a
            // view that is not found is skipped.
            launch {
                fragment.viewModel.premiumState.collect { premium ->
                    cardView.isClickable = !premium
                    cardView.isFocusable = !premium
                    val name = rootView.findViewById<TextView>(R.id.text_premium_name)
                    val hint = rootView.findViewById<TextView>(R.id.text_tap_to_upgrade)
                    name?.text = "Premium Plan"
                    hint?.setText(if (premium) R.string.premium_already_active else R.string.tap_to_upgrade)
                }
            }
            launch {
                // collectLatest cancels handling of an older checkout state when a newer one
                // arrives, so each emission is applied in turn.
                fragment.viewModel.checkoutState.collectLatest { checkout ->
                    cardView.isClickable = !checkout.isLoading
                    cardView.alpha = if (checkout.isLoading) 0.6f else 1.0f
                    val name = rootView.findViewById<TextView>(R.id.text_premium_name)
                    val hint = rootView.findViewById<TextView>(R.id.text_tap_to_upgrade)
                    val pd = checkout.productDetails
                    val message = checkout.message
                    if (checkout.isLoading) {
                        name?.text = "Loading…"
                        hint?.text = ""
                    } else if (pd != null) {
                        // The price comes from the one-time offer first, then from the first
                        // pricing phase of the first subscription offer, else it is empty. An
                        // empty price drops the price from the hint and leaves priceView
                        // unchanged.
                        val formattedPrice = pd.oneTimePurchaseOfferDetails?.formattedPrice
                            ?: (pd.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "")
                        // Removes one trailing parenthesised part and surrounding spaces, so "Gold
                        // (Shop)" becomes "Gold". A title that ends up empty falls back to
                        // "Premium Plan".
                        val title = pd.title.replace(Regex("\\s*\\(.*?\\)$"), "").trim().ifEmpty { null } ?: "Premium Plan"
                        name?.text = title
                        hint?.text = if (formattedPrice.isNotEmpty()) "$formattedPrice · Tap to upgrade" else "Tap to upgrade"
                        if (formattedPrice.isNotEmpty()) {
                            priceView.text = formattedPrice
                        }
                    } else if (message != null) {
                        name?.text = "Premium Plan"
                        hint?.text = message
                    }
                }
            }
        }
    }
}
