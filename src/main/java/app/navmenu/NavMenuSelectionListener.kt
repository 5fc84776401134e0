/*
 * Keeps a navigation menu's checked item in step with the controller's destination, holding the
 * menu only through a weak reference.
 */
package app.navmenu

import app.navigation.NavBackStackEntry2
import app.navigation.NavController
import app.navigation.NavGraph
import app.navigation.NavigationListener
import app.widget.NavMenuView
import java.lang.ref.WeakReference
import app.compare.CompareUtil

class NavMenuSelectionListener(val menuRef: WeakReference<NavMenuView>, val controller: NavController) : NavigationListener {
    override fun onNavigate(navController: NavController?, destination: NavBackStackEntry2) {
        val menu = menuRef.get()
        // Once the menu view has been collected, the listener removes itself from the controller's
        // listeners so later navigations no longer reach it.
        if (menu == null) {
            val state = controller.state
            state.listeners.remove(this)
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
                if (CompareUtil.matchesDestination(item.itemId, destination)) {
                    item.isChecked = true
                }
                i++
            }
        }
    }
}
