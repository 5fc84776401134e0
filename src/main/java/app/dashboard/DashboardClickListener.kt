/*
 * Maps an integer action code, fixed at construction, to one dashboard response: a navigation, a
 * bottom sheet, a staff PIN toggle, a digest send or an in-app update. Gated branches read
 * dashboardViewModel.uiState.value when clicked, so flags such as reportsAndAiEnabled or
 * qrOrderingAllowed reflect state at tap time rather than when the listener was built. Navigation
 * runs through the fragment's navigateWhenStarted or navigateIfLicensed helpers.
 */
package app.dashboard

import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch
import app.notifications.NotificationsBottomSheet
import app.about.ReleaseNotesSheet as ReleaseNotesBottomSheet

/** Click listener for the dashboard; [action] selects which control was clicked. */
class DashboardClickListener(private val fragment: DashboardFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The clicked view v is ignored, so the branch depends only on action and one listener
        // class can serve many controls.
        when (action) {
            // This is the only route that sends an argument bundle, setting arg_show_restock_only
            // to true. Every other navigateWhenStarted call here passes null.
            0 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_productListFragment, bundleOf("arg_show_restock_only" to true))
            1 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_customersFragment, null)
            2 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_reportsFragment, null)
            3 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_reportsFragment, null)
            4 -> {
                // The sheet's secondaryAdapter callback clears isSettingsSaving and emits Unit on
                // dashboardRefreshTrigger. The ?. calls make it do nothing when the fragment's
                // activity is null or is not a MainActivity.
                val notifSheet = NotificationsBottomSheet().apply {
                    secondaryAdapter = DashboardFragment.BottomSheetAction {
                        val main = fragment.activity as? MainActivity
                        main?.isSettingsSaving?.value = false
                        main?.dashboardRefreshTrigger?.value = Unit
                    }
                }
                // The sheet is shown on parentFragmentManager, while the release-notes sheet in
                // the else branch uses childFragmentManager.
                notifSheet.show(fragment.parentFragmentManager, "NotificationCenterBottomSheet")
            }
            5 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null)
            // navigateIfLicensed takes only a destination with no bundle. It serves the sale,
            // product-edit and sales-history routes.
            6 -> fragment.navigateIfLicensed(R.id.action_dashboardFragment_to_posFragment)
            7 -> fragment.navigateIfLicensed(R.id.action_dashboardFragment_to_productEditFragment)
            8 -> {
                val main = fragment.activity as? MainActivity
                if (main != null) {
                    // This acts as a toggle. When staff mode is locked, the suspend disablePin
                    // runs in the activity's lifecycleScope; otherwise the PIN dialog opens.
                    if (main.isStaffModeLocked) {
                        main.lifecycleScope.launch {
                            main.disablePin()
                        }
                    } else {
                        main.showPinDialog {
                        }
                    }
                }
            }
            9 -> SyncStatusSheet().show(fragment.parentFragmentManager, "SyncStatusBottomSheet")
            10 -> {
                // When reportsAndAiEnabled is false, the user gets a locked-feature dialog with a
                // title, a description and two benefit lines instead of navigation.
                if (fragment.dashboardViewModel.state.value.reportsAndAiEnabled) {
                    fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_reportsFragment, null)
                } else {
                    fragment.showLockedFeatureDialog(
                        "Reports & Analytics",
                        "Detailed sales trends, top-selling items, payment breakdown, and business profit analytics are available on Acme Register Premium.",
                        "Daily, weekly & monthly sales charts",
                        "Top-selling items & profit margins"
                    )
                }
            }
            11 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_expensesFragment, null)
            12 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_dayEndFragment, null)
            13 -> {
                // This uses the same locked-dialog pattern as code 10, but it is keyed on
                // qrOrderingAllowed.
                if (fragment.dashboardViewModel.state.value.qrOrderingAllowed) {
                    fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_ordersFragment, null)
                } else {
                    fragment.showLockedFeatureDialog(
                        "QR Orders",
                        "Let customers scan your QR menu and place orders directly from their phone. QR Orders are available with Acme Register Premium.",
                        "Accept customer QR menu orders",
                        "See new orders instantly at the counter"
                    )
                }
            }
            14 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_customersFragment, null)
            15 -> fragment.navigateIfLicensed(R.id.action_dashboardFragment_to_salesHistoryFragment)
            16 -> {
                // This is gated by the same reportsAndAiEnabled flag as code 10.
                if (fragment.dashboardViewModel.state.value.reportsAndAiEnabled) {
                    fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_aiInsightsFragment, null)
                } else {
                    fragment.showLockedFeatureDialog(
                        "AI Business Insights",
                        "Smart inventory demand forecasting, peak customer hours, restock alerts, and AI store recommendations are available on Acme Register Premium.",
                        "AI stock forecasting & restock alerts",
                        "Peak sales hours & customer trends"
                    )
                }
            }
            17 -> throw IllegalStateException("DashboardClickListener action 17 is out of the build (see DashboardClickListenerUnbuilt.kt)")
            // These branches use destination ids directly rather than action ids, and they run no
            // license check, unlike codes 6 and 15.
            18 -> fragment.navigateWhenStarted(R.id.posFragment, null)
            19 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null)
            20 -> fragment.navigateWhenStarted(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null)
            21 -> fragment.navigateWhenStarted(R.id.salesHistoryFragment, null)
            22 -> {
                // requireActivity throws if the fragment is no longer attached when clicked.
                fragment.inAppUpdateManager.startUpdate(fragment.requireActivity())
            }
            else -> ReleaseNotesBottomSheet().show(fragment.childFragmentManager, "ReleaseNotesBottomSheet")
        }
    }
}
