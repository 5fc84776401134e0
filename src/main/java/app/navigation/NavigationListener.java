/*
 * Callback that receives the controller and the destination navigated to.
 */
package app.navigation;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public interface NavigationListener {
    void onNavigate(NavController controller, NavDestination entry);
}
