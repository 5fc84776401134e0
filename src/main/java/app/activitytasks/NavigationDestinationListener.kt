/*
 * Runs on every navigation event. In staff or kiosk mode it first sends disallowed destinations
 * back to the POS screen and returns early, so nothing below runs for a redirected event.
 * Otherwise it shows or hides the bottom navigation for top-level screens and relabels two menu
 * items. The activity's leftDrawable and rightDrawable fields are shared, lazily loaded icon
 * caches that this listener fills.
 */
package app.activitytasks

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class NavigationDestinationListener(
    private val activity: MainActivity,
    private val navController: NavController,
    private val bottomNavigationView: BottomNavigationView,
    private val navHostFragment: NavHostFragment
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val destId = destination.id
        
        val kiosk = MainActivity.isKioskMode(activity.modeKey)
        // Restrictions apply when a staff member is logged in or the app is in kiosk mode, but a
        // locked staff mode lifts them. For example, kiosk with the lock on gives false, so
        // nothing is blocked.
        val staffMode = (activity.isStaffLoggedIn || kiosk) && !activity.isStaffModeLocked
        
        if (staffMode) {
            // In kiosk mode only the billing screens are allowed; otherwise the listed screens are blocked
            val isForbidden = if (kiosk) {
                // Kiosk uses an allow-list of four billing destinations, while non-kiosk staff
                // mode uses the block-list below. Every other destination is allowed in each case.
                destId !in arrayOf(R.id.posFragment, R.id.paymentDialogFragment, R.id.receiptPreviewFragment, R.id.checkoutReceiptDialog)
            } else {
                destId in arrayOf(
                    R.id.dashboardFragment, R.id.salesHistoryFragment, R.id.saleDetailFragment,
                    R.id.reportsFragment, R.id.dailySalesFragment, R.id.topProductsFragment,
                    R.id.aiInsightsFragment, R.id.aiRecommendationsFragment, R.id.customersFragment,
                    R.id.customerAddFragment, R.id.customerDetailFragment, R.id.expensesFragment,
                    R.id.dayEndFragment, R.id.settings_nav_graph, R.id.settingsFragment,
                    R.id.invoiceTemplatesFragment, R.id.storeProfileFragment, R.id.paymentSetupFragment,
                    R.id.printerSetupFragment, R.id.backupRestoreFragment, R.id.productsDataFragment,
                    R.id.privacyDataFragment, R.id.staffModeSettingsFragment, R.id.globalCatalogueBrowserFragment,
                    R.id.syncQueueFragment, R.id.stockAuditFragment, R.id.purchaseListFragment,
                    R.id.purchaseEntryFragment, R.id.productEditFragment
                )
            }
            
            if (isForbidden) {
                // launchSingleTop keeps a second POS instance from being stacked when POS is
                // already on top.
                navController.navigate(R.id.posFragment, null, navOptions { launchSingleTop = true })
                return
            }
        }
        
        if (destId == R.id.dashboardFragment && kiosk && staffMode) {
            navController.navigate(
                R.id.posFragment,
                null,
                navOptions { 
                    launchSingleTop = true
                    restoreState = true
                }
            )
            return
        }
        
        val isCheckoutReceipt = destId == R.id.checkoutReceiptDialog
        // Returning here leaves the bottom navigation's visibility and menu labels as they were
        // for the screen beneath the dialog.
        if (isCheckoutReceipt) return
        
        // 0 is View.VISIBLE, so this is the navigation's current shown state.
        val shouldShow = bottomNavigationView.visibility == 0
        val menuIds = intArrayOf(
            R.id.dashboardFragment,
            R.id.posFragment,
            R.id.ordersFragment,
            R.id.salesHistoryFragment,
            R.id.productListFragment,
            R.id.customersFragment,
            R.id.settingsFragment
        )
        
        // The target state is shown only on one of the seven top-level destinations, and never in
        // kiosk staff mode. For example, ordersFragment outside kiosk gives true.
        val shouldShow2 = destId in menuIds && (!kiosk || !staffMode)
        
        // Visibility is changed, and insets re-requested, only when the current and target states
        // differ.
        if (shouldShow != shouldShow2) {
            if (shouldShow2) {
                // Showing is posted to the view's message queue, while hiding is applied at once.
                // Either way, requestApplyInsets reruns insets handling so padding tied to the
                // navigation's visibility is recomputed.
                bottomNavigationView.post {
                    bottomNavigationView.visibility = 0
                    navHostFragment.view?.requestApplyInsets()
                }
            } else {
                bottomNavigationView.visibility = 8
                navHostFragment.view?.requestApplyInsets()
            }
        }
        
        // This single menu item toggles between Billing on the POS screen and Home everywhere
        // else.
        val dashboardItem = bottomNavigationView.menu.findItem(R.id.dashboardFragment)
        if (dashboardItem != null) {
            val isPosFragment = destId == R.id.posFragment
            
            if (isPosFragment) {
                // The title is compared first, so the icon is swapped only when the label actually
                // changes.
                if (dashboardItem.title != "Billing") {
                    dashboardItem.title = "Billing"
                    // Each icon is loaded once and cached on the activity, then reused on later
                    // toggles.
                    if (activity.leftDrawable == null) {
                        activity.leftDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_pos)
                    }
                    dashboardItem.icon = activity.leftDrawable
                }
                if (!dashboardItem.isChecked) {
                    dashboardItem.isChecked = true
                }
            } else {
                if (dashboardItem.title != "Home") {
                    dashboardItem.title = "Home"
                    if (activity.rightDrawable == null) {
                        activity.rightDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_home)
                    }
                    dashboardItem.icon = activity.rightDrawable
                }
            }
        }
        
        val ordersItem = bottomNavigationView.menu.findItem(R.id.salesHistoryFragment)
        if (ordersItem != null) {
            // This repeats the staffMode test above, so QR Orders appears exactly when staff
            // restrictions apply.
            val isQrMode = (activity.isStaffLoggedIn || MainActivity.isKioskMode(activity.modeKey)) && !activity.isStaffModeLocked
            if (isQrMode) {
                if (ordersItem.title != "QR Orders") {
                    ordersItem.title = "QR Orders"
                }
            } else {
                if (ordersItem.title != "Orders") {
                    ordersItem.title = "Orders"
                }
            }
            // The orders destination highlights the salesHistoryFragment menu item, because
            // ordersFragment has no item of its own here.
            if (destId == R.id.ordersFragment && !ordersItem.isChecked) {
                ordersItem.isChecked = true
            }
        }
    }
}
