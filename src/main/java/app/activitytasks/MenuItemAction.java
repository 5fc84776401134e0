/*
 * Callback that receives a Boolean and, when it is true, locks the activity's navigation and then
 * navigates navController to the menu item's id. When it is false nothing happens. Both variant
 * branches run the same steps, and both always return the unit value zd.x_2.a.
 */
package app.activitytasks;

import android.view.MenuItem;

import com.oblelin.datafleepos.MainActivity;

public final class MenuItemAction implements ne.l_2 {
    public final int variant;
    public final MainActivity activity;
    public final z1.w_2 navController;
    public final MenuItem menuItem;

    public MenuItemAction(MainActivity mainActivity, z1.w_2 navController, MenuItem menuItem, int i) {
        this.variant = i;
        this.activity = mainActivity;
        this.navController = navController;
        this.menuItem = menuItem;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        zd.x_2 unit = zd.x_2.a;
        MenuItem menuItem = this.menuItem;
        z1.w_2 navController = this.navController;
        MainActivity mainActivity = this.activity;
        // Unboxing throws NullPointerException if obj is null, so callers must pass a non-null
        // Boolean.
        boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                int i2 = MainActivity.stateCode;
                if (bool) {
                    // The lock is set before d is called, so navigation is already locked when d
                    // runs.
                    mainActivity.setNavLocked(true);
                    navController.d(menuItem.getItemId(), null, null);
                }
                return unit;
            default:
                int i3 = MainActivity.stateCode;
                if (bool) {
                    mainActivity.setNavLocked(true);
                    navController.d(menuItem.getItemId(), null, null);
                }
                return unit;
        }
    }
}
