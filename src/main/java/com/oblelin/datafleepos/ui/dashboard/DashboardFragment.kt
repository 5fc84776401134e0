/*
 * The dashboard, the app's home screen: today's figures, the action tiles, licence and sync
 * status, and the walkthrough. The fragment holds the injected services (HiltFragmentBase kind 1
 * fills them) and the state its helpers in app/dashboard share: DashboardBinder draws each
 * DashboardUiState (collectDashboardWhileStarted feeds it), DashboardClickListener serves the
 * tiles and the helpers below navigate once the view is started.
 */
package com.oblelin.datafleepos.ui.dashboard

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.navigation.fragment.findNavController
import app.auth.HiltFragmentBase
import app.dashboard.DashboardBackPressCallback
import app.dashboard.DashboardClickListener
import app.dashboard.DashboardLongClickListener
import app.dashboard.DashboardTasks
import app.dashboard.observeNotificationCount
import app.dashboard.observeViewLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.model.AlertAction
import app.dashboard.DashboardViewModel
import app.dashboard.DialogDismissClickListener
import app.dashboard.bindStateFlowCollection
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.remote.FirebaseReadinessChecker
import app.repository.DuesRecoveryRepository
import app.repository.LicenseRepository
import app.repository.NotificationRepository
import app.repository.ProductRepository
import app.scan.BarcodeScanner
import app.spotlight.SpotlightTourView
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus
import app.dispatch2.WalkthroughTask
import app.update.InAppUpdater
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.imageview.ShapeableImageView
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DashboardFragment : HiltFragmentBase(1) {

    lateinit var productRepository: ProductRepository
    lateinit var barcodeScanner: BarcodeScanner
    lateinit var inAppUpdater: InAppUpdater
    lateinit var licenseRepository: LicenseRepository
    lateinit var duesRecoveryRepository: DuesRecoveryRepository
    lateinit var firebaseReadinessChecker: FirebaseReadinessChecker
    lateinit var notificationRepository: NotificationRepository

    val dashboardViewModel: DashboardViewModel by viewModels()
    val viewModel: DashboardViewModel get() = dashboardViewModel
    val inAppUpdateManager: InAppUpdater get() = inAppUpdater
    val duesRecoveryTracker: DuesRecoveryRepository get() = duesRecoveryRepository

    /** The cloud icon's spin while a sync runs; DashboardBinder starts and clears it. */
    var syncAnimation: Animation? = null
    var bannerAdView: AdView? = null
    var adLoaded = false
    var adListenerAttached = false
    var sessionActive = false
    /** The walkthrough overlay while one is shown (the back key ends it first). */
    var walkthroughOverlay: SpotlightTourView? = null
    val keypadSideLayout: SpotlightTourView? get() = walkthroughOverlay

    fun getPrefs(): OnboardingTourPrefs = OnboardingTourPrefs(requireContext())

    fun getOnboardingPreferences(): OnboardingTourPrefs = getPrefs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tiles = listOf(
            R.id.button_low_stock to 0, R.id.button_customer_dues to 1, R.id.button_reports to 10,
            R.id.button_notifications to 4, R.id.button_pro_badge to 5, R.id.button_new_sale to 6,
            R.id.button_add_product to 7, R.id.button_cloud_status to 9, R.id.button_expenses to 11,
            R.id.button_day_end to 12, R.id.button_customer_orders to 13, R.id.button_customers to 14,
            R.id.button_sales_history to 15, R.id.button_ai_insights to 16,
        )
        for ((id, action) in tiles) view.findViewById<View>(id)?.setOnClickListener(DashboardClickListener(this, action))
        // A long press on the cloud opens the sync queue, on "new sale" the sale with its cart open.
        view.findViewById<View>(R.id.button_cloud_status)?.setOnLongClickListener(DashboardLongClickListener(this, 0))
        view.findViewById<View>(R.id.button_new_sale)?.setOnLongClickListener(DashboardLongClickListener(this, 3))
        // Back ends the walkthrough first and asks before leaving Explore Mode.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, DashboardBackPressCallback(this, 0))
        // The walkthrough step, the unread badge and the banner ad follow the view.
        viewLifecycleOwner.lifecycleScope.launch { observeViewLifecycle(view, this@DashboardFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeNotificationCount(view, this@DashboardFragment) }
        viewLifecycleOwner.lifecycleScope.launch {
            dashboardViewModel.state.map { it.adsEnabled }.distinctUntilChanged()
                .collectLatest { DashboardTasks(view, this@DashboardFragment).invoke(it) }
        }
        // Each state is drawn while the view is at least started; a newer state cancels a draw
        // still running.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                bindStateFlowCollection(
                    this@DashboardFragment,
                    view.findViewById<TextView>(R.id.text_store_name),
                    view.findViewById<TextView>(R.id.text_greeting),
                    view.findViewById<ShapeableImageView>(R.id.image_store_logo),
                    view.findViewById<TextView>(R.id.text_today_sales),
                    view.findViewById<TextView>(R.id.text_today_orders),
                    view.findViewById<TextView>(R.id.text_today_items),
                    view.findViewById<TextView>(R.id.text_today_avg_bill),
                    view,
                    view.findViewById<View>(R.id.button_cloud_status),
                    view.findViewById<ImageView>(R.id.image_sync_icon),
                    view.findViewById<View>(R.id.view_sync_dot),
                )
            }
        }
    }

    /** Navigates once the fragment is at least started, so a tap during a transition is not lost. */
    fun navigateWhenStarted(destinationId: Int, args: Bundle? = null) {
        lifecycleScope.launch {
            withStarted { findNavController().navigate(destinationId, args) }
        }
    }

    fun navigateTo(destinationId: Int, args: Bundle?) = navigateWhenStarted(destinationId, args)

    fun navigateToAction(actionId: Int, args: Bundle?) = navigateWhenStarted(actionId, args)

    /** Opens a selling screen only while the licence allows access; otherwise says it expired. */
    fun navigateIfLicensed(destinationId: Int) {
        if (dashboardViewModel.state.value.accessAllowed) {
            navigateWhenStarted(destinationId, null)
        } else {
            Toast.makeText(requireContext(), R.string.license_expired_short, Toast.LENGTH_SHORT).show()
        }
    }

    /** The upsell dialog of a feature the plan does not include, with a way to the plans. */
    fun showLockedFeatureDialog(title: String, description: String, benefit1: String, benefit2: String) {
        if (!isAdded) return
        val root = layoutInflater.inflate(R.layout.dialog_feature_locked, null)
        root.findViewById<TextView>(R.id.text_locked_title)?.text = title
        root.findViewById<TextView>(R.id.text_locked_description)?.text = description
        root.findViewById<TextView>(R.id.text_benefit_1)?.text = benefit1
        root.findViewById<TextView>(R.id.text_benefit_2)?.text = benefit2
        root.findViewById<View>(R.id.text_benefit_3)?.visibility = View.GONE
        root.findViewById<View>(R.id.text_benefit_4)?.visibility = View.GONE
        val dialog = MaterialAlertDialogBuilder(requireContext()).setView(root).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        root.findViewById<View>(R.id.button_close_locked_dialog)?.setOnClickListener(DialogDismissClickListener(dialog, 2))
        root.findViewById<View>(R.id.button_dismiss_locked)?.setOnClickListener(DialogDismissClickListener(dialog, 3))
        root.findViewById<View>(R.id.button_explore_plans)?.setOnClickListener {
            dialog.dismiss()
            navigateWhenStarted(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null)
        }
        dialog.show()
    }

    /**
     * Shows the walkthrough's dashboard step (spotlight on "add product", WalkthroughTask kind 14)
     * while the walkthrough runs and is at that phase, unless its overlay is already up.
     */
    fun maybeStartWalkthrough(view: View, mode: Any?) {
        val prefs = getPrefs()
        if (walkthroughOverlay?.parent != null || !prefs.isWalkthroughActive()) return
        if (prefs.getCurrentPhase() != SetupStatus.DASHBOARD_ADD_PRODUCT) return
        view.postDelayed(WalkthroughTask(14, this, view), 600L)
    }

    /**
     * The notification centre's secondary action as the sheet calls it (an alert action and its
     * argument): runs [action], the dashboard's refresh.
     */
    class BottomSheetAction(private val action: () -> Unit) : (AlertAction, String?) -> Unit {
        override fun invoke(alertAction: AlertAction, argument: String?) = action()
    }

    companion object {
        /** Order modes in which customers order by scanning the shop's QR code. */
        @JvmField
        val SCAN_MODES: List<String> = listOf("qr_mobile", "hybrid")
    }
}
