/*
 * Runs one dashboard action per instance, chosen by classId when invoke is called, and always
 * returns Unit. Ids 0 and 1 drop the fragment's keypadSideLayout reference, and 1 also marks
 * the tour finished. Id 2 starts the product form tour and opens product editing. Ids 3 and 4 pop
 * back to the nav graph and open the login or register screen. Any other id opens the premium
 * upgrade screen. Each call reads the fragment's state afresh, so the same instance can be invoked
 * repeatedly.
 */
package app.dashboard;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.pos.R;

import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import java.util.List;

public final class DashboardNavigationAction implements kotlin.jvm.functions.Function0<Object> {
   public final int classId;
   public final DashboardFragment fragment;

   public DashboardNavigationAction(DashboardFragment dashboardFragment, int i) {
      this.classId = i;
      this.fragment = dashboardFragment;
   }

   @Override
   public final Object invoke() {
      int i = this.classId;
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      DashboardFragment dashboardFragment = this.fragment;
      switch (i) {
         case 0:
            // Clearing the reference matters because the back-press handler treats the tour as
            // active only while keypadSideLayout is non-null and visible.
            dashboardFragment.setWalkthroughOverlay(null);
            return unit;
         case 1: {
            List list = DashboardFragment.SCAN_MODES;
            dashboardFragment.getPrefs().endWalkthrough();
            dashboardFragment.setWalkthroughOverlay(null);
            return unit;
         }
         case 2: {
            List list = DashboardFragment.SCAN_MODES;
            // The tour preference is written before navigating, so it is already stored when the
            // product edit screen opens.
            dashboardFragment.getPrefs().setWalkthroughActive(dashboardFragment.getPrefs().getCurrentShopId(), true);
            dashboardFragment.navigateTo(R.id.action_dashboardFragment_to_productEditFragment, null);
            return unit;
         }
         case 3:
            // Only leave for the login screen while the dashboard is the current, resumed destination
            if (dashboardFragment.isAdded() && !dashboardFragment.isStateSaved()
                  && dashboardFragment.getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
               try {
                  NavController navController = NavHostFragment.findNavController(dashboardFragment);
                  NavBackStackEntry entry = navController.getCurrentBackStackEntry();
                  if (entry != null && entry.getDestination().getId() == R.id.dashboardFragment) {
                     // The options pop everything up to and including R.id.nav_graph (SwitchFunction(20):
                     // inclusive), so the loginFragment screen is the only entry left.
                     NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build();
                     navController.navigate(R.id.loginFragment, null, options);
                  }
               } catch (Throwable e) {
                  // Any throwable from the back-stack lookup or navigation is caught and passed to
                  // kotlin.ResultKt.createFailure, so the callback still returns normally.
                  kotlin.ResultKt.createFailure(e);
               }
            }
            return unit;
         case 4:
            // Same flow as case 3 but for the register screen. It checks that the fragment is
            // added, that its state is not saved and that the current back-stack entry is the
            // dashboard. It skips the RESUMED lifecycle check and pops with PopUpToConfig(21).
            if (dashboardFragment.isAdded() && !dashboardFragment.isStateSaved()) {
               try {
                  NavController navController = NavHostFragment.findNavController(dashboardFragment);
                  NavBackStackEntry entry = navController.getCurrentBackStackEntry();
                  if (entry != null && entry.getDestination().getId() == R.id.dashboardFragment) {
                     // The options pop everything up to and including R.id.nav_graph (SwitchFunction(21):
                     // inclusive), so the registerFragment screen is the only entry left.
                     NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build();
                     navController.navigate(R.id.registerFragment, null, options);
                  }
               } catch (Throwable e) {
                  kotlin.ResultKt.createFailure(e);
               }
            }
            return unit;
         default: {
            List list = DashboardFragment.SCAN_MODES;
            // Every id other than 0 to 4, including negative ones, lands here.
            dashboardFragment.navigateTo(R.id.action_dashboardFragment_to_premiumUpgradeFragment, null);
            return unit;
         }
      }
   }

   public DashboardNavigationAction(DashboardFragment dashboardFragment, Object ignored, int i) {
      this.classId = i;
      this.fragment = dashboardFragment;
   }
}
