/*
 * Shows the device's pending sync queue from SyncQueueViewModel: the overall pending count, the
 * online or offline status, premium and trial gating of manual sync, and per-group counts for
 * customers, sales, products and stock. A collector started in onViewCreated renders every uiState
 * emission. Card clicks instead read the current uiState.value snapshot and pass the matching list
 * to showSyncQueueDialog. Manual sync goes through forceSyncNow, and the upgrade button navigates
 * to the billing action.
 */
package com.oblelin.datafleepos.ui.syncqueue

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.sync.ui.SyncQueueViewModel
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import kotlinx.coroutines.launch
import pricing.currentOffer

@AndroidEntryPoint
class SyncQueueFragment : HiltFragment(R.layout.fragment_sync_queue) {

    val viewModel by viewModels<SyncQueueViewModel>()

    /**
     * Lists at most the first 15 entries in a dialog whose title carries the full count. For
     * example, 20 items show entries 1 to 15, then "... and 5 more items.", under the title
     * "Pending Sales (20)". An empty list shows a fixed up-to-date message with a count of 0, and
     * the non-premium note is never added to it.
     */
    fun showSyncQueueDialog(
        title: String,
        items: List<com.oblelin.datafleepos.data.local.entity.SyncQueueEntity>,
        isPremium: Boolean
    ) {
        val dialogMessage = if (items.isEmpty()) {
            "All items in this category are up to date and saved on device."
        } else {
            val builder = StringBuilder()
            // Each entry is numbered from 1 and shows its operation and entityType, the first 18
            // characters of entityId, and createdAt. createdAt is read as epoch milliseconds
            // through Date(long) and formatted in the default locale as day, month and 12-hour
            // time.
            items.take(15).forEachIndexed { index, item ->
                val formattedTime = java.text.SimpleDateFormat("dd MMM, hh:mm a", java.util.Locale.getDefault())
                    .format(java.util.Date(item.createdAt))
                builder.append("${index + 1}. ${item.operation} ${item.entityType}\n")
                    .append("   ID: ${item.entityId.take(18)}\n")
                    .append("   Time: $formattedTime\n\n")
            }
            // Appended after the loop, so the remainder, items.size minus 15, follows the last
            // listed entry.
            if (items.size > 15) {
                builder.append("... and ${items.size - 15} more items.\n\n")
            }
            if (!isPremium) {
                // The call-to-action wording comes from currentOffer().upgradeLabel, so the text
                // follows whatever offer that returns.
                builder.append("\ud83d\udd12 Stored safely on this device. " + currentOffer().upgradeLabel + " to sync these items to the cloud.")
            }
            // trim drops the trailing blank lines left by the last entry's "\n\n" when no note
            // follows it.
            builder.toString().trim()
        }

        // The title counts every item in the list, not just the 15 listed in the message.
        AlertDialogBuilder(requireContext())
            .setTitle("$title (${items.size})")
            .setMessage(dialogMessage)
            .setPositiveButton("Close", null)
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buttonSyncHelp = view.findViewById<android.widget.FrameLayout>(R.id.button_sync_help)
        val imageStatusIcon = view.findViewById<ImageView>(R.id.image_status_icon)
        val textStatusTitle = view.findViewById<TextView>(R.id.text_status_title)
        val textStatusSubtitle = view.findViewById<TextView>(R.id.text_status_subtitle)
        val textStatusOnlineBadge = view.findViewById<TextView>(R.id.text_status_online_badge)
        val textPendingTotalCount = view.findViewById<TextView>(R.id.text_pending_total_count)
        val textPendingTotalLabel = view.findViewById<TextView>(R.id.text_pending_total_label)
        val textPendingTotalSubtitle = view.findViewById<TextView>(R.id.text_pending_total_subtitle)
        val buttonRunSync = view.findViewById<MaterialButton>(R.id.button_run_sync)
        val buttonUpgradePremium = view.findViewById<MaterialButton>(R.id.button_upgrade_premium)
        val textSyncTrialNotice = view.findViewById<TextView>(R.id.sync_trial_notice)
        val textSyncFootnote = view.findViewById<TextView>(R.id.text_sync_footnote)
        val textPendingSyncsTitle = view.findViewById<TextView>(R.id.text_pending_syncs_title)
        val textPendingSyncsBadge = view.findViewById<TextView>(R.id.text_pending_syncs_badge)

        val cardGroupCustomers = view.findViewById<MaterialCardView>(R.id.card_group_customers)
        val textCustomersCount = view.findViewById<TextView>(R.id.text_customers_count)
        val textCustomersStatus = view.findViewById<TextView>(R.id.text_customers_status)

        val cardGroupSales = view.findViewById<MaterialCardView>(R.id.card_group_sales)
        val textSalesCount = view.findViewById<TextView>(R.id.text_sales_count)
        val textSalesStatus = view.findViewById<TextView>(R.id.text_sales_status)

        val cardGroupProducts = view.findViewById<MaterialCardView>(R.id.card_group_products)
        val textProductsCount = view.findViewById<TextView>(R.id.text_products_count)
        val textProductsStatus = view.findViewById<TextView>(R.id.text_products_status)

        val cardGroupStock = view.findViewById<MaterialCardView>(R.id.card_group_stock)
        val textStockCount = view.findViewById<TextView>(R.id.text_stock_count)
        val textStockStatus = view.findViewById<TextView>(R.id.text_stock_status)

        // A fixed explanatory dialog that reads no state.
        buttonSyncHelp.setOnClickListener {
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle("Instant Cloud Sync Protection")
                .setMessage("Your POS records are stored securely on your device to guarantee that you never lose an entry during power outages or network problems.\n\n" +
                        "Storefront keeps a clean local-first ledger in your phone, then synchronizes your changes to cloud and web workspaces in the background.")
                .setPositiveButton("Understood", null)
                .show()
        }

        buttonRunSync.setOnClickListener {
            // Reached only when the button is enabled, which the collector allows only for premium
            // users who are not already syncing.
            viewModel.forceSyncNow()
        }

        buttonUpgradePremium.setOnClickListener {
            findNavController().navigate(R.id.action_billing)
        }

        // Reads uiState.value at click time rather than the last rendered state. A null list opens
        // nothing, while an empty list opens the up-to-date message.
        cardGroupCustomers.setOnClickListener {
            viewModel.uiState.value.customersList?.let {
                showSyncQueueDialog("Pending Customers", it, viewModel.uiState.value.isPremium)
            }
        }

        cardGroupSales.setOnClickListener {
            viewModel.uiState.value.salesList?.let {
                showSyncQueueDialog("Pending Sales", it, viewModel.uiState.value.isPremium)
            }
        }

        cardGroupProducts.setOnClickListener {
            viewModel.uiState.value.productsList?.let {
                showSyncQueueDialog("Pending Products", it, viewModel.uiState.value.isPremium)
            }
        }

        cardGroupStock.setOnClickListener {
            viewModel.uiState.value.stockList?.let {
                showSyncQueueDialog("Pending Stock Adjustments", it, viewModel.uiState.value.isPremium)
            }
        }

        // Collection is bound to the view lifecycle, so it stops when the view is destroyed and
        // every emission re-renders all the widgets below.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                // Update Trial Notice
                val trialText = state.trialStatusMessage
                // A null or blank message hides the notice; otherwise the text colour depends only
                // on isTrialExpired.
                if (trialText.isNullOrBlank()) {
                    textSyncTrialNotice.visibility = View.GONE
                } else {
                    textSyncTrialNotice.text = trialText
                    textSyncTrialNotice.setTextColor(
                        if (state.isTrialExpired) android.graphics.Color.parseColor("#EF4444") else android.graphics.Color.parseColor("#8AB4FF")
                    )
                    textSyncTrialNotice.visibility = View.VISIBLE
                }

                // Toggle upgrade button visibility and run button opacity/enabled state
                buttonUpgradePremium.visibility = if (state.isPremium) View.GONE else View.VISIBLE
                // Non-premium users always get a disabled button at 0.55 alpha. Premium users keep
                // full opacity and lose the button only while isSyncing is true, for example
                // premium and syncing gives disabled at 1.0.
                buttonRunSync.isEnabled = state.isPremium && !state.isSyncing
                buttonRunSync.alpha = if (state.isPremium) 1.0f else 0.55f

                // Badge and count texts
                val countText = state.pendingCount.toString()
                textPendingTotalCount.text = countText
                // Uses the singular form only for exactly one item: 1 gives "1 Item Queued", while
                // 0 and 3 give "0 Items Queued" and "3 Items Queued".
                textPendingTotalLabel.text = "$countText Item${if (state.pendingCount == 1) "" else "s"} Queued"
                textPendingSyncsTitle.text = "Pending Syncs ($countText)"
                textPendingSyncsBadge.text = countText

                // Styles based on offline/online status
                if (state.isOffline) {
                    imageStatusIcon.setImageResource(R.drawable.ic_status_dot)
                    imageStatusIcon.setColorFilter(android.graphics.Color.parseColor("#8AB4FF"))
                    
                    textStatusTitle.text = "Device in Offline Mode"
                    textStatusSubtitle.text = "Saving notes to private phone storage only. Reconnect to send changes live."
                    
                    textStatusOnlineBadge.setTextColor(android.graphics.Color.parseColor("#E6EDF7"))
                    // The tint is applied to the badge's existing background drawable instead of
                    // replacing it.
                    textStatusOnlineBadge.background.setTint(android.graphics.Color.parseColor("#1C2128"))

                    textPendingTotalSubtitle.text = "Queued"
                    textPendingTotalSubtitle.setTextColor(android.graphics.Color.parseColor("#8B949E"))
                    
                    textSyncFootnote.text = "Your POS continues running locally. Records are protected by device-level security sandboxing."
                } else {
                    imageStatusIcon.setImageResource(R.drawable.ic_status_cloud)
                    imageStatusIcon.setColorFilter(android.graphics.Color.parseColor("#2EA040"))
                    
                    textStatusTitle.text = "Online and Synced"
                    textStatusSubtitle.text = "Synchronizing records live to your account. Cloud is active."
                    
                    textStatusOnlineBadge.setTextColor(android.graphics.Color.parseColor("#86EFAC"))
                    textStatusOnlineBadge.background.setTint(android.graphics.Color.parseColor("#0F2417"))

                    textPendingTotalSubtitle.text = "Sending..."
                    textPendingTotalSubtitle.setTextColor(android.graphics.Color.parseColor("#8B949E"))
                    
                    textSyncFootnote.text = "Device connected. Records are being synchronized to your dashboard in real time."
                }

                // Update counts and subtitles in the cards
                textCustomersCount.text = "${state.pendingCustomers}"
                textCustomersStatus.text = if (state.pendingCustomers > 0) "Pending" else "Up to date"
                
                textSalesCount.text = "${state.pendingSales}"
                textSalesStatus.text = if (state.pendingSales > 0) "Pending" else "Up to date"
                
                textProductsCount.text = "${state.pendingProducts}"
                textProductsStatus.text = if (state.pendingProducts > 0) "Pending" else "Up to date"
                
                textStockCount.text = "${state.pendingStock}"
                textStockStatus.text = if (state.pendingStock > 0) "Pending" else "Up to date"
            }
        }
    }
}
