/*
 * Callback that receives a Boolean and, when it is true, locks the activity's navigation and then
 * navigates navController to the menu item's id. When it is false nothing happens. Both variant
 * branches run the same steps, and both always return Unit.INSTANCE.
 */
package app.activitytasks;

import android.view.MenuItem;

import androidx.navigation.NavController;

import com.oblelin.datafleepos.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MenuItemAction implements Function1<Object, Object> {
    public final int variant;
    public final MainActivity activity;
    public final NavController navController;
    public final MenuItem menuItem;

    public MenuItemAction(MainActivity mainActivity, NavController navController, MenuItem menuItem, int i) {
        this.variant = i;
        this.activity = mainActivity;
        this.navController = navController;
        this.menuItem = menuItem;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        MenuItem menuItem = this.menuItem;
        NavController navController = this.navController;
        MainActivity mainActivity = this.activity;
        // Unboxing throws NullPointerException if obj is null, so callers must pass a non-null
        // Boolean.
        boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                if (bool) {
                    // The lock is set before navigate is called, so navigation is already locked
                    // when it runs.
                    mainActivity.setNavLocked(true);
                    navController.navigate(menuItem.getItemId(), null, null);
                }
                return unit;
            default:
                if (bool) {
                    mainActivity.setNavLocked(true);
                    navController.navigate(menuItem.getItemId(), null, null);
                }
                return unit;
        }
    }
}
