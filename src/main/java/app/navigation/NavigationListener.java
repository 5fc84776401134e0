/*
 * Callback that receives the controller and the back stack entry navigated to.
 */
package app.navigation;

public interface NavigationListener {
    void onNavigate(NavController controller, NavBackStackEntry2 entry);
}
