/*
 * Keeps a navigation menu's checked item in step with the controller's destination, holding the
 * menu only through a weak reference.
 */
package app.navmenu

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import com.google.android.material.navigation.NavigationBarView
import java.lang.ref.WeakReference

class NavMenuSelectionListener(val menuRef: WeakReference<NavigationBarView>, val controller: NavController) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(navController: NavController, destination: NavDestination, arguments: Bundle?) {
        val menu = menuRef.get()
        // Once the menu view has been collected, the listener removes itself from the controller's
        // listeners so later navigations no longer reach it.
        if (menu == null) {
            controller.removeOnDestinationChangedListener(this)
            return
        }
        // Graph destinations are ignored. For other destinations every item whose id matches is
        // checked, since the loop does not stop at the first match, and no item is ever unchecked
        // here.
        if (destination !is NavGraph) {
            val m = menu.menu
            val size = m.size()
            var i = 0
            while (true) {
                if (i >= size) break
                val item = m.getItem(i)
                if (destination.hierarchy.any { it.id == item.itemId }) {
                    item.isChecked = true
                }
                i++
            }
        }
    }
}
