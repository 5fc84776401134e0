/*
 * Drives the settings hub. Most rows route through navigateToDestination, which ignores taps while
 * the fragment is detached and swallows navigation errors. Orientation-lock and spoken-feedback
 * switches persist their choice and apply it at once. A walkthrough can be restarted from a row or
 * starts on its own during the STORE_SETTINGS setup phase. The tour overlay and back-press
 * callback fields are released in onDestroyView.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import accessibility.AccessibilityPrefs
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.auth.CallbackDispatcher
import app.dashboard.DashboardBackPressCallback
import app.dispatch2.WalkthroughTask
import app.settings.ui.SettingsViewModel
import app.spotlight.SpotlightTourView
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SettingsFragment : HiltFragment(R.layout.fragment_settings) {

    /**
     * activityViewModels() shares this instance with other fragments of the same activity.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    @Inject lateinit var onboardingPreferences: OnboardingTourPrefs

    /**
     * These fields are public so other code can hold them. This fragment only ends or removes them
     * and clears them, in the walkthrough handler and in onDestroyView.
     */
    var pendingOverlay: SpotlightTourView? = null
    var backPressCallback: DashboardBackPressCallback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call skips any row that the inflated layout does not contain.
        view.findViewById<View>(R.id.nav_store_profile)?.setOnClickListener {
            navigateToDestination(R.id.storeProfileFragment)
        }
        view.findViewById<View>(R.id.nav_payment_upi)?.setOnClickListener {
            navigateToDestination(R.id.paymentSettingsFragment)
        }
        view.findViewById<View>(R.id.nav_printer)?.setOnClickListener {
            navigateToDestination(R.id.printerSettingsFragment)
        }

        // Rotation lock toggle
        val navRotation  = view.findViewById<View>(R.id.nav_orientation_lock)
        val switchRotation = view.findViewById<MaterialSwitch>(R.id.switch_orientation_lock)
        // The orientation toggle is wired only when both the row and the switch exist.
        if (navRotation != null && switchRotation != null) {
            val prefs = requireContext().getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
            // With no stored value the lock shows as on. The listener is attached after the
            // initial check, so restoring the state neither writes the pref nor changes
            // orientation.
            switchRotation.isChecked = prefs.getBoolean("pref_tablet_landscape_lock", true)
            switchRotation.setOnCheckedChangeListener { _, checked ->
                prefs.edit().putBoolean("pref_tablet_landscape_lock", checked).apply()
                // Checked allows either landscape direction through the sensor. Unchecked lets the
                // sensor rotate freely.
                activity?.requestedOrientation = if (checked)
                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else
                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            // Tapping the row flips the switch, which fires the listener above, so both paths
            // persist and apply the change.
            navRotation.setOnClickListener { switchRotation.isChecked = !switchRotation.isChecked }
        }

        // Accessibility settings
        val accessCtx = requireContext()
        val accessPrefs = AccessibilityPrefs(accessCtx)

        // The counter display dialog (density, grid button, pinned category, billing images).
        view.findViewById<View>(R.id.nav_display_density)?.setOnClickListener(app.customers.ClickHandler(26, this, accessPrefs))

        val navTtsFeedback = view.findViewById<View>(R.id.nav_tts_feedback)
        val switchTtsFeedback = view.findViewById<SwitchCompat>(R.id.switch_tts_feedback)
        if (switchTtsFeedback != null) {
            // The initial state is read from the raw key, while changes go through
            // isTtsFeedbackEnabled. Both must use the same key for the switch to show what was
            // saved. The default is off.
            switchTtsFeedback.isChecked = accessPrefs.prefs.getBoolean("pref_voice_tts_feedback", false)
            switchTtsFeedback.setOnCheckedChangeListener { _, checked ->
                accessPrefs.isTtsFeedbackEnabled = checked
            }
            navTtsFeedback?.setOnClickListener {
                switchTtsFeedback.isChecked = !switchTtsFeedback.isChecked
            }
        }

        view.findViewById<View>(R.id.nav_purchase_inward)?.setOnClickListener {
            navigateToDestination(R.id.purchaseFragment)
        }
        view.findViewById<View>(R.id.nav_stock_audit)?.setOnClickListener {
            navigateToDestination(R.id.stockAuditFragment)
        }
        view.findViewById<android.view.View>(R.id.nav_global_catalogue)?.setOnClickListener {
            navigateToDestination(R.id.action_settings_to_globalCatalogue)
        }
        view.findViewById<android.view.View>(R.id.nav_cloud_sync)?.setOnClickListener {
            navigateToDestination(R.id.action_globalCatalogue_to_cloudSync)
        }
        view.findViewById<android.view.View>(R.id.nav_templates)?.setOnClickListener {
            navigateToDestination(R.id.action_settings_to_templateGallery)
        }
        view.findViewById<View>(R.id.nav_backup)?.setOnClickListener {
            navigateToDestination(R.id.action_settings_to_data)
        }
        view.findViewById<android.view.View>(R.id.nav_privacy)?.setOnClickListener {
            navigateToDestination(R.id.privacySettings)
        }
        view.findViewById<View>(R.id.nav_staff_mode)?.setOnClickListener {
            navigateToDestination(R.id.action_settings_to_staffManagement)
        }
        view.findViewById<android.view.View>(R.id.nav_walkthrough)?.setOnClickListener {
            // Any running overlay is ended before the tour is reset, so a fresh walkthrough does
            // not start on top of an old one.
            pendingOverlay?.endTour(false)
            onboardingPreferences.resetTour()
            // Posting defers the task until the current click has been handled and the view can
            // run it.
            view.post(WalkthroughTask(28, this, view))
        }
        view.findViewById<android.view.View>(R.id.nav_support)?.setOnClickListener {
            navigateToDestination(R.id.supportFragment)
        }
        view.findViewById<android.view.View>(R.id.nav_rate_us)?.setOnClickListener {
            navigateToDestination(R.id.action_settings_to_rateApp)
        }

        val settingsToolbar = view.findViewById<MaterialToolbar>(R.id.settings_toolbar)
        settingsToolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
        settingsToolbar.inflateMenu(R.menu.menu_settings)
        // The listener returns true only for the item it handles, which lets other menu items fall
        // through.
        settingsToolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_reset_init -> {
                    navigateToDestination(R.id.action_settings_to_reset)
                    true
                }
                // The other items (Sign out) go to the dispatcher's menu branch, which reads no kind.
                else -> CallbackDispatcher(this, 0).onMenuItemClick(menuItem)
            }
        }

        val textShopInfoBottom = view.findViewById<TextView>(R.id.text_shop_info)
        textShopInfoBottom.setOnClickListener {
            navigateToDestination(R.id.storeProfileFragment)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // firstOrNull takes only the first emission, so profile edits made while this screen
            // is visible do not refresh the label. An empty flow, a null profile or a null name
            // shows "My Store".
            val shopName = viewModel.mainProfile.firstOrNull()?.shopName ?: "My Store"
            textShopInfoBottom.text = shopName
        }

        // The walkthrough auto-starts only when a tour is active and its phase is STORE_SETTINGS.
        // It waits 600 ms after the view is created.
        if (onboardingPreferences.isWalkthroughActive()) {
            if (onboardingPreferences.getCurrentPhase() == SetupStatus.STORE_SETTINGS) {
                view.postDelayed(WalkthroughTask(28, this, view), 600)
            }
        }
    }

    /**
     * Taps that arrive after the fragment is detached or its view is gone do nothing. runCatching
     * also absorbs the exception NavController throws when the id is not reachable from the
     * current destination, such as on a repeated tap after navigation has already happened.
     */
    fun navigateToDestination(destinationId: Int) {
        if (isAdded && view != null) {
            // Navigation failures are swallowed on purpose
            runCatching {
                findNavController().navigate(destinationId, null, null)
            }
        }
    }

    /** The logout (SettingsViewModel.syncPrinterStatus), then the sign-in screen as the only entry. */
    fun signOut() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.syncPrinterStatus()
            runCatching { findNavController().navigate(R.id.loginFragment, null, NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()) }
        }
    }

    override fun onDestroyView() {
        // The callback and overlay are released before super.onDestroyView so they do not outlive
        // the view. Nulling them stops a later call from ending them a second time.
        backPressCallback?.remove()
        backPressCallback = null

        pendingOverlay?.endTour(false)
        pendingOverlay = null
        super.onDestroyView()
    }

}
