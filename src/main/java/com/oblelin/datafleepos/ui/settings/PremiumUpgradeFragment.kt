/*
 * Shows two premium plans, lets the user pick one and starts a Google Play purchase for it.
 * onViewCreated builds a local renderPlanCards closure that rebuilds every card from the fixed
 * plan list, the current price formatter and the latest live prices. It runs again on card taps
 * and on each emission of billingManager.activePurchasesFlow (the Play product details, turned
 * into prices) and userRepository.settings. The continue button records the chosen product in
 * pendingActions, shows a loading overlay and starts billingManager.launchSubscription. Collectors
 * on eventFlow and purchaseEventsFlow hide the overlay and empty pendingActions, which lets the
 * button work again.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.billing.PurchaseFailed
import app.billing.PlayPurchaseReconciler
import app.currency.CurrencyFormatter
import app.license.LicenseRepository
import app.logging.AppLogger
import app.repository.AppContainer
import app.repository.AuthRepository
import app.repository.SettingsRepository
import app.settings.ui.PlayPriceInfo
import app.settings.ui.PremiumPlan
import app.billing.BillingUtils
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.android.billingclient.api.ProductDetails
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PremiumUpgradeFragment : HiltFragment(R.layout.fragment_premium_upgrade) {

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var settingsRepository: LicenseRepository
    
    @Inject
    lateinit var subscriptionRepository: AuthRepository
    
    @Inject
    lateinit var userRepository: SettingsRepository

    @Inject
    lateinit var purchaseHistoryRepository: AppContainer

    @Inject
    lateinit var planCatalog: PlayPurchaseReconciler

    @Inject
    lateinit var appSettings: AppLogger

    /**
     * Product ids of purchases that were started but not yet resolved. While this set is non-empty
     * the continue button ignores taps, so only one checkout runs at a time. It is emptied by a
     * billing event or by a non-empty purchaseEventsFlow emission.
     */
    private val pendingActions = mutableSetOf<Any>()
    /**
     * Receives the pending ids once purchaseEventsFlow reports at least one purchase.
     */
    private val completedActions = mutableSetOf<Any?>()

    companion object {
        /**
         * Product id to price for each product whose price text is known. For each product, the
         * one-time offer's values win; otherwise the first pricing phase of the offer chosen by
         * BillingUtils is used.
         */
        fun pricesOf(productDetails: List<ProductDetails>): Map<String, PlayPriceInfo> =
            productDetails.mapNotNull { details ->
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

        // Fills in and reveals the billing status card, picking one of two fixed color sets for
        // background, stroke, title and message based on active. A null title or message view is
        // skipped.
        fun applyBillingStatus(
            card: MaterialCardView?,
            title: TextView?,
            message: TextView?,
            active: Boolean,
            statusTitle: String,
            statusMessage: String,
        ) {
            // Without the card nothing would be visible, so the text views are left untouched too.
            card ?: return
            val backgroundColor = if (active) "#FEF2F2" else "#FFFBEB"
            val strokeColor = if (active) "#DC2626" else "#F59E0B"
            val titleColor = if (active) "#991B1B" else "#92400E"
            val messageColor = if (active) "#7F1D1D" else "#78350F"
            card.setCardBackgroundColor(Color.parseColor(backgroundColor))
            card.strokeColor = Color.parseColor(strokeColor)
            title?.apply {
                text = statusTitle
                setTextColor(Color.parseColor(titleColor))
            }
            message?.apply {
                text = statusMessage
                setTextColor(Color.parseColor(messageColor))
            }
            card.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides a loading overlay that may still be showing when the user returns to this screen,
        // for example after the Play checkout closes.
        view?.findViewById<View?>(R.id.layout_loading)?.visibility = View.GONE
        // The purchase query runs on the manager's own scope and IO dispatcher, so leaving this
        // fragment does not cancel it.
        billingManager.refreshPurchases()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View?>(R.id.button_back)?.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Same check as in onResume, so on first display both paths can launch a reconcile while
        // no purchase is known.
        if (billingManager.purchaseEventsFlow.value.isEmpty()) {
            billingManager.refreshPurchases()
        }

        val loadingOverlay = view.findViewById<View?>(R.id.layout_loading)
        val loadingText = view.findViewById<TextView?>(R.id.layout_loading_text)
        val billingStatusCard = view.findViewById<MaterialCardView?>(R.id.card_billing_status)
        val billingStatusTitle = view.findViewById<TextView?>(R.id.tv_billing_status_title)
        val billingStatusMessage = view.findViewById<TextView?>(R.id.tv_billing_status_message)

        val row: LinearLayout = view.findViewById(R.id.ll_plans_container)
        // The card order follows this list. selectedPlan below defaults to the yearly product, so
        // that card starts out selected.
        val plans = listOf(
            PremiumPlan(
                "sub_cloud_sync_pro_monthly", "PRO Monthly", "Cloud Sync & Backups",
                "Monthly Access", "#475569", R.drawable.ic_cloud_restore, "", 0
            ),
            PremiumPlan(
                "cloud_1year", "PRO Yearly", "", "", "#F97316", R.drawable.ic_star, "BEST VALUE",
                R.drawable.bg_badge_light_green
            )
        )
        val currentPlanCards = ArrayList<View>()
        // fmt, livePrices and selectedPlan are local vars captured by renderPlanCards and by the
        // collectors. Reassigning one of them and then calling renderPlanCards is how new data
        // reaches the cards.
        var fmt = CurrencyFormatter.createProfile()
        var livePrices: Map<String, PlayPriceInfo> = emptyMap()
        var selectedPlan = "cloud_1year"

        // Rebuilds all cards from scratch each time and discards the old views and listeners, so
        // selection lives only in selectedPlan.
        fun renderPlanCards() {
            // Clear and rebuild cards
            row.removeAllViews()
            currentPlanCards.clear()

            // Display string of the selected plan, shown next to the action button. It stays empty
            // if no plan matches selectedPlan.
            var basePlanPrice = ""

            plans.forEachIndexed { index, plan ->
                val cardView = layoutInflater.inflate(R.layout.item_premium_plan, row, false)
                
                cardView.findViewById<TextView>(R.id.tv_plan_title).apply {
                    text = plan.displayName
                }
                
                val subtitleGroup = cardView.findViewById<View>(R.id.ll_plan_subtitle_group)
                val tvSubtitle = cardView.findViewById<TextView>(R.id.tv_plan_subtitle)
                val ivSubIcon = cardView.findViewById<ImageView>(R.id.iv_plan_subtitle_icon)
                
                if (plan.subtitle.isNotBlank()) {
                    tvSubtitle.text = plan.subtitle
                    ivSubIcon.setImageResource(R.drawable.ic_cloud_restore)
                    subtitleGroup.visibility = View.VISIBLE
                } else {
                    subtitleGroup.visibility = View.GONE
                }
                
                // Fallback price from the formatter, chosen by product id. Unknown ids use the
                // yearly price.
                var priceStr = when (plan.productId) {
                    "sub_cloud_sync_pro_yearly" -> fmt.yearlyPrice
                    "sub_cloud_sync_pro_monthly" -> fmt.monthlyPrice
                    "cloud_1year" -> fmt.yearlyPrice
                    else -> fmt.yearlyPrice
                }
                
                // A non-blank live Play price replaces the fallback. Otherwise the formatter value
                // stays.
                livePrices[plan.productId]?.let { info ->
                    if (info.formattedPrice.isNotBlank()) {
                        priceStr = info.formattedPrice
                    }
                }
                
                // Drops a trailing-zero fraction for display, for example "$49.00" becomes "$49".
                priceStr = priceStr.replace(".00", "")
                
                // Adds a period suffix unless the string already contains "/". For yearly ids a "
                // / 1 Year" suffix is first rewritten, so both "$49 / 1 Year" and "$49" end up as
                // "$49 / year". Unknown ids get " one-time" unless the string already contains
                // "one" or "/".
                priceStr = when (plan.productId) {
                    "sub_cloud_sync_pro_monthly" -> if (!priceStr.contains("/")) "$priceStr / month" else priceStr
                    "sub_cloud_sync_pro_yearly", "cloud_1year" -> {
                        val corrected = priceStr.replace(" / 1 Year", " / year").replace("/1 Year", "/year")
                        if (!corrected.contains("/")) "$corrected / year" else corrected
                    }
                    "cloud_2year" -> if (!priceStr.contains("/")) "$priceStr / 2 Years" else priceStr
                    else -> if (priceStr.contains("one", ignoreCase = true) || priceStr.contains("/")) priceStr else "$priceStr one-time"
                }
                
                // Set price data
                val priceLabel = cardView.findViewById<TextView>(R.id.tv_plan_price)
                priceLabel.apply { text = priceStr }
                
                val pricePeriodLabel = cardView.findViewById<TextView>(R.id.tv_plan_price_period)
                // The period is already part of priceStr, so the separate period label stays
                // hidden.
                pricePeriodLabel.visibility = View.GONE
                
                val priceSubText = cardView.findViewById<TextView>(R.id.tv_plan_price_sub)
                
                // Yearly plans show the per-month equivalent of the live price
                priceSubText.text = when (plan.productId) {
                    "cloud_1year", "sub_cloud_sync_pro_yearly" -> {
                        // Worked example: priceAmountMicros 47_990_000 gives 47.99 / 12 = 3.999…,
                        // formatted with "%,.2f" as "4.00", and with "$" the label reads "Just
                        // $4.00/month".
                        val info = livePrices[plan.productId]
                        if (info != null && info.priceAmountMicros > 0L) {
                            val priceMicros = info.priceAmountMicros
                            val perMonthAmount = (priceMicros / 1_000_000.0) / 12.0
                            // A blank currency code falls back to USD.
                            val currency = info.priceCurrencyCode.trim().uppercase(Locale.ROOT).ifBlank { "USD" }
                            val symbol = CurrencyFormatter.currencySymbol(currency)
                            val formatLocale = CurrencyFormatter.localeFor(currency)
                            
                            val priceStrForm = when {
                                // INR, JPY and KRW never show decimals. Other currencies drop
                                // decimals only for whole monthly amounts of at least 100, for
                                // example 1200 per year gives "100".
                                currency in listOf("INR", "JPY", "KRW") || (perMonthAmount >= 100.0 && perMonthAmount % 1.0 == 0.0) -> {
                                    "%,.0f".format(formatLocale, perMonthAmount)
                                }
                                else -> {
                                    "%,.2f".format(formatLocale, perMonthAmount)
                                }
                            }
                            
                            // Symbols longer than one character get a separating space unless they
                            // already end with one, giving "CHF 4.00". A single-character symbol
                            // is attached directly, giving "$4.00".
                            val finalStr = if (symbol.length > 1 && !symbol.endsWith(" ")) "$symbol $priceStrForm" else "$symbol$priceStrForm"
                            "Just $finalStr/month"
                        } else {
                            // Without a live amount in micros, the formatter's static sub text is
                            // shown.
                            fmt.perMonthPrice
                        }
                    }
                    else -> plan.priceSub
                }
                priceSubText.setTextColor(android.graphics.Color.parseColor(plan.priceSubColor))
                
                // Plan icon
                val iconView = cardView.findViewById<ImageView>(R.id.iv_plan_icon)
                iconView.apply {
                    setImageResource(plan.iconRes)
                    setBackgroundResource(R.drawable.bg_orange_light_rounded)
                }
                
                // Green badge
                val badgeView = cardView.findViewById<TextView>(R.id.tv_plan_badge)
                val badgeSubView = cardView.findViewById<TextView>(R.id.tv_plan_badge_sub)
                // The badge appears only for plans with badge text. The secondary badge is always
                // hidden.
                if (plan.badgeText.isNotEmpty()) {
                    badgeView.apply {
                        text = plan.badgeText
                        setBackgroundResource(plan.badgeBgRes)
                        setTextColor(Color.parseColor("#16A34A"))
                        visibility = View.VISIBLE
                    }
                } else {
                    badgeView.visibility = View.GONE
                }
                badgeSubView.visibility = View.GONE
                
                // Selection state
                val isSelected = plan.productId == selectedPlan
                // Captured for the summary label that is set after the loop.
                if (isSelected) basePlanPrice = priceStr

                // Radio indicator
                val radioIcon = cardView.findViewById<ImageView>(R.id.iv_plan_radio)
                // The layout may lack a radio icon, so every access to it is null-safe.
                if (radioIcon != null) {
                    radioIcon.visibility = View.VISIBLE
                }
                radioIcon?.setImageResource(
                    if (isSelected) R.drawable.ic_check_circle else R.drawable.ic_radio_unselected
                )
                
                if (isSelected) {
                    radioIcon?.setColorFilter(Color.parseColor("#16A34A"))
                } else {
                    radioIcon?.clearColorFilter()
                }

                cardView.setBackgroundResource(if (isSelected) R.drawable.bg_plan_card_selected else R.drawable.bg_plan_card_unselected)
                
                // Any tap, including one on the card that is already selected, updates the
                // selection and rebuilds the whole list.
                cardView.setOnClickListener {
                    selectedPlan = plan.productId
                    renderPlanCards()
                }
                
                row.addView(cardView)
                currentPlanCards.add(cardView)
            }
            
            val ctaButton = view.findViewById<Button?>(R.id.btn_continue_premium)
            // The button label is reset on every render.
            ctaButton?.text = "Start PRO →"

            // Price summary next to the action button
            val priceSummary = view.findViewById<TextView?>(R.id.text_cta_price_summary)
            priceSummary?.text = if (basePlanPrice.isNotBlank()) basePlanPrice else ""
        }

        renderPlanCards()

        // Re-render when live Google Play prices arrive
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle and is cancelled when the view is
            // destroyed. A flow that already holds a value triggers another render right away.
            billingManager.activePurchasesFlow.collect { details ->
                livePrices = pricesOf(details)
                renderPlanCards()
            }
        }

        // Re-render when the currency settings change
        viewLifecycleOwner.lifecycleScope.launch {
            userRepository.settings.collect {
                // The emitted settings are not read. The emission only prompts a fresh
                // priceFormat, which the cards then use.
                fmt = CurrencyFormatter.createProfile()
                renderPlanCards()
            }
        }

        val btnContinue = view.findViewById<View?>(R.id.btn_continue_premium)
        btnContinue?.setOnClickListener {
            // Blocks a second checkout while one is pending.
            if (pendingActions.isNotEmpty()) { return@setOnClickListener }
            // selectedPlan is only ever set to the default or to a plan's own id, so a match is
            // always found here.
            val plan = plans.firstOrNull { it.productId == selectedPlan } ?: return@setOnClickListener
            pendingActions.add(plan.productId)
            // Hides any earlier error before the new attempt.
            billingStatusCard?.visibility = View.GONE
            loadingText?.text = "Preparing secure Google Play checkout..."
            loadingOverlay?.visibility = View.VISIBLE
            // The overlay stays until eventFlow emits a failure or cancellation, purchaseEventsFlow emits a
            // non-empty list, or onResume hides it.
            viewLifecycleOwner.lifecycleScope.launch {
                val shopId = subscriptionRepository.licensePreferences.first()?.shopId
                billingManager.launchSubscription(requireActivity(), shopId, plan.productId, null, null)
            }
        }

        val btnContact = view.findViewById<View?>(R.id.btn_contact_support)
        btnContact?.setOnClickListener {
            // The replaced fragment is kept on the back stack, so Back returns here. Its view is
            // rebuilt, though, which resets selectedPlan to the yearly default.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(
                    R.id.nav_host_fragment,
                    SupportFragment(),
                )
                .addToBackStack("premium_info_from_upgrade")
                .commit()
        }

        // Observe billing state to update the status card
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed or cancelled checkout stops the loading overlay and clears pendingActions so
            // the user can retry; a failure also fills the status card.
            billingManager.eventFlow.collect { event ->
                loadingOverlay?.visibility = View.GONE
                pendingActions.clear()
                if (event is PurchaseFailed) {
                    applyBillingStatus(
                        billingStatusCard, billingStatusTitle, billingStatusMessage,
                        true, "Google Play billing unavailable", event.message
                    )
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Any non-empty list counts as success, whichever product it holds. The pending ids
            // move to completedActions.
            billingManager.purchaseEventsFlow.collect { purchases ->
                if (purchases.isNotEmpty()) {
                    loadingOverlay?.visibility = View.GONE
                    completedActions.addAll(pendingActions)
                    pendingActions.clear()
                }
            }
        }
    }

}
