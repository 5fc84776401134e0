/*
 * Keeps the POS billing header in step with the cart and settings, and routes a destination string
 * to a screen once navigation is ready. updateBillingHeader suspends because it reloads settings
 * on every call before deciding whether the header shows. navigateTo polls the activity's nav host
 * until a controller exists and the splash or login screen has been left. It then opens the
 * notification sheet, the premium screen or the orders list.
 */
package app.pos.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.notifications.NotificationsBottomSheet
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R

object NavigationTask {

    @Suppress("DEPRECATION")
    suspend fun updateBillingHeader(
        fragment: PosFragment,
        cart: List<*>
    ) {
        val count = cart.size
        // The binding!! calls throw if the fragment's view binding is null, so call this only
        // while its view exists; the views themselves are handled as nullable.
        val header = fragment.binding!!.headerView
        val txtOrderType = fragment.binding!!.discountLabelText
        val logoImage = fragment.binding!!.logoImage

        val settings = fragment.settingsRepository.refreshSettings()
        // The header is hidden in these order modes.
        val dynamicOrderModes = arrayOf("self_order", "customer_billing")
        // The mode is trimmed and lowercased first, so " Self_Order " still counts as a dynamic
        // mode.
        val isDynamicMode = settings.orderMode.trim().lowercase() in dynamicOrderModes

        if (!isDynamicMode) {
            header?.visibility = View.VISIBLE
            // The count is the raw list size: a cart of 3 entries shows "QR-Ord (3)", and an empty
            // cart shows "QR-Ord".
            val headerText = if (count > 0) "QR-Ord ($count)" else "QR-Ord"
            txtOrderType?.text = headerText
            (header as? TextView)?.text = headerText

            if (count > 0) {
                txtOrderType?.setTextColor(Color.parseColor("#EA580C"))
                logoImage?.setColorFilter(Color.parseColor("#EA580C"))
                (header as? com.google.android.material.button.MaterialButton)?.backgroundTintList = null
                header?.setBackgroundResource(R.drawable.bg_billing_header_card_active)
            } else {
                txtOrderType?.setTextColor(Color.parseColor("#1E293B"))
                logoImage?.setColorFilter(Color.parseColor("#1E293B"))
                (header as? com.google.android.material.button.MaterialButton)?.backgroundTintList = null
                header?.setBackgroundResource(R.drawable.bg_billing_header_card)
            }
        } else {
            header?.visibility = View.GONE
        }
    }

    suspend fun navigateTo(activity: MainActivity, destination: String) {
        // The lookup runs again on each retry, so a nav host attached after the first attempt is
        // picked up.
        fun resolveNavController(): NavController? {
            val navHostFragment = activity.supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            return navHostFragment?.navController
        }

        var navController = resolveNavController()
        // Up to 25 retries 200 ms apart, roughly 5 seconds, before the loop gives up.
        var attempts = 0

        // Wait until a nav controller exists and the splash or login screen is gone.
        while (attempts < 25) {
            val currentDestinationId = navController?.currentBackStackEntry?.destination?.id

            if (navController == null ||
                currentDestinationId == R.id.splashFragment ||
                currentDestinationId == R.id.loginFragment
            ) {
                kotlinx.coroutines.delay(200)
                attempts++
                navController = resolveNavController()
                continue
            }
            break
        }

        val currentDestination = navController?.currentBackStackEntry?.destination?.id
        val isSystemScreen = currentDestination == R.id.splashFragment ||
                currentDestination == R.id.loginFragment
        // The same checks run again after the loop, so if the app is still on splash or login, the
        // request is dropped without notice.
        if (navController == null || currentDestination == null || isSystemScreen) return

        try {
            if (destination == "notifications") {
                val fm = activity.supportFragmentManager
                // The tag check stops a second notification sheet from stacking on one already
                // shown.
                if (fm.findFragmentByTag("NotificationCenterBottomSheet") == null) {
                    NotificationsBottomSheet().show(fm, "NotificationCenterBottomSheet")
                }
            } else if (destination == "premium_upgrade") {
                navController.navigate(
                    R.id.premiumUpgradeFragment,
                    null,
                    navOptions { launchSingleTop = true }
                )
            } else {
                // Any other string, unknown ones included, leads to the orders list; nothing
                // happens if that screen is already current.
                val curr = navController.currentBackStackEntry?.destination?.id
                if (curr != R.id.ordersFragment) {
                    navController.navigate(
                        R.id.action_global_ordersFragment,
                        null,
                        navOptions { launchSingleTop = true }
                    )
                }
            }
        } catch (th: Throwable) {
            // Navigation errors are logged and not rethrown, so the calling coroutine carries on.
            activity.appLogger.error(
                "MainActivity",
                "Failed to navigate to $destination: ${th.message}",
                th
            )
        }
    }

}
