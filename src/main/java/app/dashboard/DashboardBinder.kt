/*
 * Fills the dashboard screen from one DashboardUiState snapshot and starts collecting daily-sales
 * insights for a DailySalesFragment. bind() runs top to bottom on each new state: store header and
 * greeting, today's figures, tile visibility and order, license banners and header badge, the
 * cloud sync indicator, the upgrade promo, the tablet recent-orders list, and finally the
 * walkthrough. Because it can run many times on the same views, each section resets or overwrites
 * what an earlier call set. Some state is shared with the fragment: the sync animation lives in
 * fragment.syncAnimation and the actions grid's original child order lives in the grid's tag.
 */
package app.dashboard

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.SwitchAction
import app.currency.CurrencyFormatter
import app.customers.ClickHandler
import app.insights.InsightsViewUpdater
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.custom.LockableNestedScrollView
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.reports.DailySalesFragment
import com.oblelin.pos.R
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Holds the views of one dashboard layout. The three nullable views may be absent, and every use
 * of them is null-safe. Most other views are looked up in rootView on each bind, so a layout
 * without a given id skips that part without error.
 */
class DashboardBinder(
    private val storeNameView: TextView,
    private val greetingView: TextView,
    private val fragment: DashboardFragment,
    private val logoView: ShapeableImageView,
    private val salesView: TextView,
    private val ordersCountView: TextView,
    private val itemsSoldView: TextView,
    private val avgBillView: TextView,
    private val rootView: View,
    private val uiScope: CoroutineScope,
    private val cloudStatusView: View?,
    private val syncIconView: ImageView?,
    private val syncDotView: View?
) : suspend (DashboardUiState) -> Unit {
    override suspend fun invoke(state: DashboardUiState) = bind(state)

    /**
     * Touches views directly, so it must run on the main thread. Each field of state is written to
     * its view, and the only cached objects are the grid tag and fragment.syncAnimation.
     */
    suspend fun bind(state: DashboardUiState) {
        val syncIcon = this.syncIconView
        val s = state.title
        storeNameView.text = s
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 0–11 give the morning greeting, 12–16 the afternoon one and 17–23 the evening one;
        // at 16:59 the hour is 16, so the afternoon string is used.
        val greetingRes = if (hour in 0..11) {
            R.string.dashboard_greeting_morning
        } else if (hour in 12..16) {
            R.string.dashboard_greeting_afternoon
        } else {
            R.string.dashboard_greeting_evening
        }
        val ownerName = state.ownerName
        // A blank or whitespace-only owner name is replaced by "User" as the greeting's format
        // argument.
        val str = fragment.getString(greetingRes, if (ownerName.isBlank()) "User" else ownerName)
        greetingView.text = str
        PaymentUtils.loadShopLogo(logoView, state.logoImagePath)
        val decimalFormat = CurrencyFormatter.createDecimalFormat(state.currencyCode)
        // Limits whole-amount formatting to no decimals, for example 1250.0 shows without ".00".
        // Amounts with a real fraction skip this format inside formatAmount.
        decimalFormat.maximumFractionDigits = 0

        val todaySales = state.todaySalesAmount
        salesView.text = formatAmount(state, decimalFormat, todaySales)
        ordersCountView.text = state.todayOrdersCount.toString()
        // Converted to Int before display, so the count never shows a fractional part.
        itemsSoldView.text = state.todayItemsSold.toInt().toString()
        avgBillView.text = formatAmount(state, decimalFormat, state.todayAvgBillValue)

        // All findViewById lookups use ?., so ids missing from the current layout are simply
        // skipped.
        rootView.findViewById<TextView>(R.id.text_today_date)?.text = state.todayDateFormatted

        val lowStockCount = state.lowStockCount
        rootView.findViewById<TextView>(R.id.text_low_stock_count)?.text = "$lowStockCount products"
        val lowStockSub = rootView.findViewById<TextView>(R.id.text_low_stock_sub)
        // A count of zero gets the in-stock message; any other count, including a negative one,
        // gets the attention message.
        if (lowStockCount == 0) {
            lowStockSub?.text = "All items in stock!"
            lowStockSub?.setTextColor(Color.parseColor("#16A34A")) // Green
        } else {
            lowStockSub?.text = "Need attention"
            lowStockSub?.setTextColor(Color.parseColor("#DC2626")) // Red
        }

        val pendingKhataStr = CurrencyFormatter.formatMoneyShort(state.pendingKhataAmount, state.currencyCode)
        rootView.findViewById<TextView>(R.id.text_pending_khata_amount)?.text = pendingKhataStr

        rootView.findViewById<TextView>(R.id.text_top_product_name)?.text = state.topProductTodayName
        rootView.findViewById<TextView>(R.id.text_top_product_sold)?.text = state.topProductTodaySoldText

        // Customer Orders vs Dues tile swap
        val btnCustomerOrders = rootView.findViewById<View>(R.id.button_customer_orders)
        // Any one of the three conditions is enough: the setting, a scan mode listed in
        // DashboardFragment.SCAN_MODES, or at least one waiting order. The two tiles below are
        // mutually exclusive, so exactly one of Orders and Dues is shown.
        val showOrders = state.qrMenuOrderingEnabled || DashboardFragment.SCAN_MODES.contains(state.orderMode) || state.pendingOrderCount > 0

        btnCustomerOrders?.visibility = if (showOrders) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.button_customer_dues)?.visibility = if (showOrders) View.GONE else View.VISIBLE

        val duesSubtitleView = rootView.findViewById<android.widget.TextView>(R.id.text_customer_dues_subtitle)
        // Resets the default subtitle on every bind, so a recovered-amount message from an earlier
        // call does not stay after the amount drops back to zero.
        duesSubtitleView?.setText(R.string.dashboard_customer_dues_subtitle)

        // Any failure while loading the recovered amount counts as nothing recovered.
        val duesRecovered = runCatching {
            fragment.duesRecoveryTracker.loadRecoveredAmount(System.currentTimeMillis())
        }.getOrDefault(0.0)
        // Only a positive recovered amount replaces the default subtitle, and it only does so when
        // the subtitle view exists.
        if (duesRecovered > 0.0 && duesSubtitleView != null) {
            duesSubtitleView.text = fragment.getString(R.string.dashboard_dues_recovered, CurrencyFormatter.formatMoney(duesRecovered))
        }

        // The first child order is kept in the grid's tag; children are re-added with hidden tiles first.
        val bnvMenuActionsPanel = btnCustomerOrders?.parent as? GridLayout
        // Runs only when the Orders button's parent is a GridLayout.
        if (bnvMenuActionsPanel != null) {
            val allChildren = (0 until bnvMenuActionsPanel.childCount).map { bnvMenuActionsPanel.getChildAt(it) }
            @Suppress("UNCHECKED_CAST")
            val seedChildren = (bnvMenuActionsPanel.tag as? List<View>) ?: allChildren.also {
                bnvMenuActionsPanel.tag = it
            }
            val visibleChildren = seedChildren.filter { it.visibility != View.GONE }
            val goneChildren = seedChildren.filter { it.visibility == View.GONE }
            val orderedChildren = goneChildren + visibleChildren

            // Compares by view identity and rebuilds the grid only when the order changes, which
            // avoids a remove-and-re-add layout pass on every bind.
            if (allChildren != orderedChildren) {
                bnvMenuActionsPanel.removeAllViews()
                for (view in orderedChildren) {
                    bnvMenuActionsPanel.addView(view)
                }
            }
        }

        // Customer Orders tile subtitle with count of orders waiting to be serviced.
        val subtitleView = rootView.findViewById<android.widget.TextView>(R.id.text_customer_orders_subtitle)
        if (subtitleView != null) {
            val waitingCount = state.pendingOrderCount
            // Zero uses a separate string. Any other count picks the plural form by waitingCount
            // and also passes it as the format argument, so 3 yields the "other" form filled with
            // 3.
            val subtitleStr = if (waitingCount == 0) {
                fragment.getString(R.string.orders_none_waiting)
            } else {
                fragment.resources.getQuantityString(R.plurals.orders_waiting, waitingCount, waitingCount)
            }
            subtitleView.text = subtitleStr
        }

        // License banner
        val cardTrialBanner = rootView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_trial_banner)
        val layoutTrialBg = rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layout_trial_banner_bg)
        val iconTrialBanner = rootView.findViewById<android.widget.ImageView>(R.id.icon_trial_banner)
        val textTrialTitle = rootView.findViewById<android.widget.TextView>(R.id.text_trial_title)
        val textTrialSubtitle = rootView.findViewById<android.widget.TextView>(R.id.text_trial_subtitle)
        val buttonTrialAction = rootView.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_trial_action)
        val iconTrialChevron = rootView.findViewById<android.widget.ImageView>(R.id.icon_trial_chevron)
        val btnDismissTrial = rootView.findViewById<android.widget.ImageView>(R.id.button_dismiss_trial)
        val cardGraceBanner = rootView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_subscription_grace_banner)
        val textGraceSubtitle = rootView.findViewById<android.widget.TextView>(R.id.text_grace_banner_subtitle)
        val buttonCheckPlay = rootView.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_grace_check_play)

        // Hides every banner part first, so nothing from a previous status stays visible. Ordinals
        // 1–4 then leave both banners hidden.
        cardTrialBanner?.setVisibility(View.GONE)
        cardGraceBanner?.setVisibility(View.GONE)
        textTrialSubtitle?.setVisibility(View.GONE)
        buttonTrialAction?.setVisibility(View.GONE)
        iconTrialChevron?.setVisibility(View.GONE)
        btnDismissTrial?.setVisibility(View.GONE)

        val status = state.trialState
        val shopId = state.shopId
        val recentReceiptOrders = state.recentOrders.filterIsInstance<DashboardRecentOrderUiModel>()

        when (status.ordinal) {
            0 -> {
                cardTrialBanner?.setVisibility(View.VISIBLE)
                cardGraceBanner?.setVisibility(View.GONE)
                layoutTrialBg?.setBackgroundColor(android.graphics.Color.parseColor("#FFF7ED"))
                iconTrialBanner?.setVisibility(View.GONE)
                textTrialTitle?.setText("Explore mode - Sample Store")
                textTrialTitle?.setTextColor(android.graphics.Color.parseColor("#9A3412"))
                textTrialSubtitle?.setVisibility(View.GONE)
                btnDismissTrial?.setVisibility(View.GONE)
                iconTrialChevron?.setVisibility(View.GONE)
                buttonTrialAction?.setVisibility(View.VISIBLE)
                buttonTrialAction?.setText("Create Store")
                buttonTrialAction?.setBackgroundColor(android.graphics.Color.parseColor("#EA580C"))

                // One SwitchAction is shared by the button and the whole card; the listeners
                // differ only by their second argument, 0 or 1.
                val trialAction = SwitchAction(2, fragment, uiScope)
                buttonTrialAction?.setOnClickListener(SwitchActionClickListener(trialAction, 0))
                cardTrialBanner?.setOnClickListener(SwitchActionClickListener(trialAction, 1))
            }
            1, 2, 3, 4 -> {}
            5 -> {
                cardTrialBanner?.setVisibility(View.GONE)
                cardGraceBanner?.setVisibility(View.VISIBLE)
                // A null day count falls back to 7. The suffix drops the "s" only for exactly 1,
                // giving "1 day left" but "7 days left".
                val remaining = state.graceDaysRemaining ?: 7
                textGraceSubtitle?.setText("Grace period: $remaining day${if (remaining == 1) "" else "s"} left")
                // As with the trial banner, one DashboardNavigationAction serves both the button
                // (0) and the card (1).
                val graceAction = DashboardNavigationAction(fragment, 5)
                buttonCheckPlay?.setOnClickListener(NavigationActionClickListener(graceAction, 0))
                cardGraceBanner?.setOnClickListener(NavigationActionClickListener(graceAction, 1))
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // Subscription badge in the header
        val proBadgeContainer = rootView.findViewById<View>(R.id.button_pro_badge)
        val textHeaderProBadge = rootView.findViewById<android.widget.TextView>(R.id.text_header_pro_badge)
        val imageProCrown = rootView.findViewById<View>(R.id.image_pro_crown)

        // Chooses the header badge by the same ordinal. Ordinals 1 and 2 show TRIAL without the
        // crown, 4 and 5 show a crowned PRO label, and 0 and 3 hide the badge.
        when (status.ordinal) {
            1, 2 -> {
                textHeaderProBadge?.setText("TRIAL")
                imageProCrown?.setVisibility(View.GONE)
                proBadgeContainer?.setVisibility(View.VISIBLE)
            }
            4 -> {
                textHeaderProBadge?.setText("PRO")
                imageProCrown?.setVisibility(View.VISIBLE)
                proBadgeContainer?.setVisibility(View.VISIBLE)
            }
            5 -> {
                textHeaderProBadge?.setText("PRO (GRACE)")
                imageProCrown?.setVisibility(View.VISIBLE)
                proBadgeContainer?.setVisibility(View.VISIBLE)
            }
            0, 3 -> {
                proBadgeContainer?.setVisibility(View.GONE)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // The cloud status area is shown only for PREMIUM and PREMIUM_GRACE. Every other status
        // hides it and also stops any sync animation.
        val showNav = status == SubscriptionStatus.PREMIUM || status == SubscriptionStatus.PREMIUM_GRACE
        cloudStatusView?.setVisibility(if (showNav) View.VISIBLE else View.GONE)

        if (showNav) {
            // Live cloud status
            val isSyncing = state.isSyncing
            if (isSyncing) {
                // The animation is kept on the fragment and created only when none exists, so
                // repeated binds while syncing do not restart the spin.
                if (fragment.syncAnimation == null) {
                    // Rotates 0–360° around the icon's center (pivot 0.5 of its own size), taking
                    // 1600 ms per turn. A repeatCount of -1 repeats it until clearAnimation.
                    val rotateAnim = android.view.animation.RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f)
                    rotateAnim.duration = 1600L
                    rotateAnim.repeatCount = -1
                    rotateAnim.interpolator = android.view.animation.LinearInterpolator()
                    fragment.syncAnimation = rotateAnim
                    syncIcon?.startAnimation(rotateAnim)
                }
            } else {
                if (fragment.syncAnimation != null) {
                    syncIcon?.clearAnimation()
                    fragment.syncAnimation = null
                }
                // Resets rotation so the idle icon always rests upright, whether or not an
                // animation was running.
                syncIcon?.rotation = 0.0f
            }

            // Every health ordinal makes the dot visible and differs only in color drawable.
            // Ordinals 2, 3 and 5 share amber.
            when (state.cloudSyncHealth.ordinal) {
                0 -> {
                    syncDotView?.setVisibility(View.VISIBLE)
                    syncDotView?.setBackgroundResource(R.drawable.bg_sync_status_dot_green)
                }
                1 -> {
                    syncDotView?.setVisibility(View.VISIBLE)
                    syncDotView?.setBackgroundResource(R.drawable.bg_sync_status_dot_blue)
                }
                2, 3, 5 -> {
                    syncDotView?.setVisibility(View.VISIBLE)
                    syncDotView?.setBackgroundResource(R.drawable.bg_sync_status_dot_amber)
                }
                4 -> {
                    syncDotView?.setVisibility(View.VISIBLE)
                    syncDotView?.setBackgroundResource(R.drawable.bg_sync_status_dot_red)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            // Covers a drop from premium while syncing: it stops the spin and clears the field, so
            // a later premium bind can start a new animation.
            if (fragment.syncAnimation != null) {
                syncIcon?.clearAnimation()
                fragment.syncAnimation = null
            }
        }

        // This bind only ever hides the update card. When an update is available, the card's
        // visibility is left as it is.
        if (!state.hasUpdateAvailable) {
            rootView.findViewById<View>(R.id.card_update_alert)?.visibility = View.GONE
        }

        rootView.findViewById<View>(R.id.adNativeContainer)

        // Upgrade promo card
        val cardUpgradePromo = rootView.findViewById<View>(R.id.card_upgrade_promo)
        val textUpgradeTitle = rootView.findViewById<android.widget.TextView>(R.id.text_upgrade_promo_title)
        val textUpgradeDesc = rootView.findViewById<android.widget.TextView>(R.id.text_upgrade_promo_desc)
        val buttonUpgradeAction = rootView.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_upgrade_banner)

        // Non-numeric text such as "" parses to null and gets the generic promo. "0" or a negative
        // number gets the expired text, "1"–"3" get the ending-soon text with the number, and 4 or
        // more get the generic text.
        val daysLeft = state.trialDaysBadgeText.toIntOrNull()
        // Comparing with false is true only when daysLeft is non-null and not above zero, so null
        // never reaches this branch.
        if (daysLeft?.let { it > 0 } == false) {
            textUpgradeTitle?.setText("PRO expired")
            textUpgradeDesc?.setText("Renew your plan to keep cloud sync and AI reports active.")
            buttonUpgradeAction?.setText("Renew →")
        } else if (daysLeft?.let { it <= 3 } == true) {
            val trialEndTitle = "Trial Ending Soon ($daysLeft days left)"
            textUpgradeTitle?.setText(trialEndTitle)
            textUpgradeDesc?.setText("Upgrade to PRO to continue uninterrupted access.")
            buttonUpgradeAction?.setText("Upgrade →")
        } else {
            textUpgradeTitle?.setText("Upgrade to PRO")
            textUpgradeDesc?.setText("Unlock advanced features, detailed reports, and more to grow your business.")
            buttonUpgradeAction?.setText("Upgrade →")
        }

        // The card and its button get separate listener codes, 19 and 20, and both are reassigned
        // on each bind.
        cardUpgradePromo?.setOnClickListener(app.dashboard.DashboardClickListener(fragment, 19))
        buttonUpgradeAction?.setOnClickListener(app.dashboard.DashboardClickListener(fragment, 20))

        val isExploreMode = status == SubscriptionStatus.EXPLORE_MODE
        // Explore mode hides the promo even when the state asks for it.
        val actualShowPromo = state.showUpgradePromo && !isExploreMode
        cardUpgradePromo?.setVisibility(if (actualShowPromo) View.VISIBLE else View.GONE)

        val aiBadgeTextView = rootView.findViewById<TextView>(R.id.text_ai_badge)
        val reportsBadgeTextView = rootView.findViewById<TextView>(R.id.text_reports_badge)

        // When enabled, the AI tile shows BETA and the reports badge is hidden. Otherwise both
        // tiles carry a PRO marker.
        if (state.reportsAndAiEnabled) {
            aiBadgeTextView?.setText("BETA")
            reportsBadgeTextView?.setVisibility(View.GONE)
        } else {
            aiBadgeTextView?.setText("PRO")
            reportsBadgeTextView?.setVisibility(View.VISIBLE)
        }

        // QR orders lock badge
        val qrIconTextView = rootView.findViewById<TextView>(R.id.text_qr_orders_badge)
        // The lock badge is visible exactly when QR ordering is not allowed.
        qrIconTextView?.setVisibility(if (state.qrOrderingAllowed) View.GONE else View.VISIBLE)

        // Recent orders list on the tablet layout
        val cardRecentOrdersTablet = rootView.findViewById<View>(R.id.card_recent_orders_tablet)
        val containerRecentOrdersTablet = rootView.findViewById<LinearLayout>(R.id.container_recent_orders_tablet)
        val cardSetupGuideTablet = rootView.findViewById<View>(R.id.card_setup_guide_tablet)
        val buttonRecentViewAll = rootView.findViewById<View>(R.id.button_recent_orders_view_all)
        val buttonSetupNewSale = rootView.findViewById<View>(R.id.button_setup_guide_new_sale)

        // These listeners are set even when the tablet cards are absent, because the ?. calls then
        // do nothing.
        buttonRecentViewAll?.setOnClickListener(DashboardClickListener(fragment, 21))
        buttonSetupNewSale?.setOnClickListener(DashboardClickListener(fragment, 18))

        // Only layouts that have both the card and its container build the list. Otherwise neither
        // the card nor the setup guide is touched.
        if (cardRecentOrdersTablet != null && containerRecentOrdersTablet != null) {
            if (recentReceiptOrders.isNotEmpty()) {
                cardRecentOrdersTablet.setVisibility(View.VISIBLE)
                cardSetupGuideTablet?.visibility = View.GONE
                // Clears the old rows first, so rows do not pile up across binds.
                containerRecentOrdersTablet.removeAllViews()

                // Converts dp to pixels by truncating. At density 2.0 the padding is 20 px
                // vertically and 12 px horizontally; at 1.5 it is 15 and 9.
                val density = fragment.resources.displayMetrics.density
                val padV = (10 * density).toInt()
                val padH = (6 * density).toInt()

                recentReceiptOrders.forEachIndexed { index, order ->
                    val row = LinearLayout(fragment.requireContext())
                    row.orientation = LinearLayout.HORIZONTAL
                    row.gravity = Gravity.CENTER_VERTICAL
                    row.setPadding(padH, padV, padH, padV)
                    val outValue = TypedValue()
                    // Resolves the theme's selectable background, so each row shows the standard
                    // touch feedback.
                    row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    row.setBackgroundResource(outValue.resourceId)
                    // Each row's listener captures its own order, so a tap acts on that receipt.
                    row.setOnClickListener(ClickHandler(2, fragment, order))

                    val leftBox = LinearLayout(fragment.requireContext())
                    leftBox.orientation = LinearLayout.VERTICAL
                    // Zero width with weight 1 lets the text column take all leftover space, which
                    // pushes the amount to the row's right edge.
                    leftBox.layoutParams = LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)

                    val titleTxt = TextView(fragment.requireContext())
                    titleTxt.text = order.receiptNumber
                    titleTxt.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.color_on_surface))
                    titleTxt.textSize = 13.5f
                    titleTxt.setTypeface(null, android.graphics.Typeface.BOLD)

                    val descTxt = TextView(fragment.requireContext())
                    descTxt.text = "${order.timeFormatted} • ${order.paymentModeLabel} • ${order.paymentStatusLabel}"
                    descTxt.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.color_on_surface_muted))
                    descTxt.textSize = 11.5f

                    leftBox.addView(titleTxt)
                    leftBox.addView(descTxt)

                    val rightAmtTxt = TextView(fragment.requireContext())
                    rightAmtTxt.text = order.amountFormatted
                    rightAmtTxt.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.color_on_surface))
                    rightAmtTxt.textSize = 13.5f
                    rightAmtTxt.setTypeface(null, android.graphics.Typeface.BOLD)

                    row.addView(leftBox)
                    row.addView(rightAmtTxt)
                    containerRecentOrdersTablet.addView(row)

                    // Dividers go only between rows: 3 orders give 3 rows and 2 lines, and a
                    // single order gets none.
                    if (index < recentReceiptOrders.lastIndex) {
                        val line = View(fragment.requireContext())
                        var hHeight = (1 * density).toInt()
                        // Keeps the divider at least 1 px, since densities below 1 truncate to 0
                        // (for example 0.75).
                        if (hHeight < 1) hHeight = 1
                        line.layoutParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, hHeight)
                        line.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.color_badge_muted_bg))
                        containerRecentOrdersTablet.addView(line)
                    }
                }
            } else {
                cardRecentOrdersTablet.visibility = View.GONE
                cardSetupGuideTablet?.setVisibility(View.VISIBLE)
            }
        }

        // Scrolling stays enabled on every layout, so content below the fold is reachable
        val scrollViewMain = rootView.findViewById<LockableNestedScrollView>(R.id.scrollView)
        scrollViewMain?.scrollable = true

        // The scroll view is fully opaque whether or not ads are enabled.
        scrollViewMain?.alpha = 1.0f

        val isLoaded = state.isShopDataLoaded
        // Both a loaded shop and a non-blank shopId are required. The walkthrough is marked as
        // shown for that shop before maybeStartWalkthrough is called with the same root view and
        // state.
        if (isLoaded && !shopId.isBlank()) {
            fragment.getOnboardingPreferences().setSpotlightTourCompleted(shopId, true)
            fragment.maybeStartWalkthrough(rootView, state)
        }
    }

    /**
     * Suspends for as long as the flow keeps emitting. textViews must have at least 13 entries,
     * because indexes 0–12 are read and a shorter list throws.
     */
    suspend fun collectInsights(
        salesFragment: DailySalesFragment,
        scope: CoroutineScope,
        textViews: List<TextView>,
        container: LinearLayout
    ) {
        // Reading .value creates the sales fragment's view model on first access if it does not
        // exist yet.
        val flow = salesFragment.viewModel.uiState
        val updater = InsightsViewUpdater(
            textViews[0],
            textViews[1],
            textViews[2],
            textViews[3],
            textViews[4],
            textViews[5],
            textViews[6],
            textViews[7],
            textViews[8],
            textViews[9],
            textViews[10],
            textViews[11],
            textViews[12],
            container,
            salesFragment,
            scope
        )
        // collectLatest passes each state to the updater. If a newer state arrives while an update
        // is still running, the unfinished one is cancelled.
        flow.collectLatest(updater)
    }

    companion object {
        /**
         * Chooses between two formats by how close the amount is to a whole number.
         */
        private fun formatAmount(state: DashboardUiState, decimalFormat: DecimalFormat, amount: Double): String {
            // A fraction counts only at 0.005 or more from the nearest integer. 99.99 differs by
            // 0.01 and goes to formatMoney with the currency code, while 10.004 differs by 0.004
            // and goes to the no-decimal format, showing 10.
            val hasFraction = Math.abs(amount - Math.rint(amount)) >= 0.005
            return if (hasFraction) {
                CurrencyFormatter.formatMoney(amount, state.currencyCode)
            } else {
                decimalFormat.format(amount)
            }
        }
    }
}

/** The name DashboardUiCollector uses for the binder as the state collector. */
typealias DashboardStateRenderer = DashboardBinder

/** The names the binder uses for the click listeners of a SwitchAction and a DashboardNavigationAction. */
typealias SwitchActionClickListener = ActionClickListener
typealias NavigationActionClickListener = NavigationClickListener
