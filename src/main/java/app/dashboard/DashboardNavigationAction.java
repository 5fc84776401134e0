/*
 * Runs one dashboard action per instance, chosen by classId when invoke is called, and always
 * returns zd.x_2.a. Ids 0 and 1 drop the fragment's keypadSideLayout reference, and 1 also marks
 * the tour finished. Id 2 starts the product form tour and opens product editing. Ids 3 and 4 pop
 * back to the nav graph and open the login or register screen. Any other id opens the premium
 * upgrade screen. Each call reads the fragment's state afresh, so the same instance can be invoked
 * repeatedly.
 */
package app.dashboard;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.pos.R;

import java.util.List;

import navigation.PopUpToConfig;
import tour.TourPrefs;
import tour.TourScreen;

public final class DashboardNavigationAction implements ne.a_2 {
   public final int classId;
   public final DashboardFragment fragment;

   public DashboardNavigationAction(DashboardFragment dashboardFragment, int i) {
      this.classId = i;
      this.fragment = dashboardFragment;
   }

   @Override
   public final Object invoke() {
      int i = this.classId;
      zd.x_2 unit = zd.x_2.a;
      DashboardFragment dashboardFragment = this.fragment;
      switch (i) {
         case 0:
            // Clearing the reference matters because the back-press handler treats the tour as
            // active only while keypadSideLayout is non-null and visible.
            dashboardFragment.keypadSideLayout = null;
            return unit;
         case 1: {
            List list = DashboardFragment.SCAN_MODES;
            TourPrefs.finishTour(dashboardFragment.getPrefs());
            dashboardFragment.keypadSideLayout = null;
            return unit;
         }
         case 2: {
            List list = DashboardFragment.SCAN_MODES;
            // The tour preference is written before navigating, so it is already stored when the
            // product edit screen opens.
            TourPrefs.startTour(dashboardFragment.getPrefs(), TourScreen.PRODUCT_FORM);
            dashboardFragment.navigate(R.id.action_dashboardFragment_to_productEditFragment);
            return unit;
         }
         case 3:
            // Only leave for the login screen while the dashboard is the current, resumed destination
            if (dashboardFragment.isAdded() && !dashboardFragment.isStateSaved()
                  && dashboardFragment.getViewLifecycleOwner().getLifecycle().b().compareTo(androidx.lifecycle.o_2.RESUMED) >= 0) {
               try {
                  z1.t_2 entry = q9.c_2.A(dashboardFragment).b.f();
                  if (entry != null && entry.b.a == R.id.dashboardFragment) {
                     z1.w_2 navController = q9.c_2.A(dashboardFragment);
                     z1.a0_2 optionsBuilder = new z1.a0_2();
                     // The options pop up to R.id.nav_graph using PopUpToConfig(20). The collected
                     // fields are then copied one by one onto the builder before builder.a()
                     // produces the options handed to navController.d.
                     optionsBuilder.a(R.id.nav_graph, new PopUpToConfig(20));
                     z1.y_2 builder = optionsBuilder.a;
                     builder.a = optionsBuilder.b;
                     builder.b = optionsBuilder.c;
                     int popUpToId = optionsBuilder.d;
                     boolean inclusive = optionsBuilder.e;
                     boolean saveState = optionsBuilder.f;
                     builder.c = popUpToId;
                     builder.d = inclusive;
                     builder.e = saveState;
                     navController.d(R.id.loginFragment, null, builder.a());
                  }
               } catch (Throwable e) {
                  // Any throwable from the back-stack lookup or navigation is caught and passed to
                  // sb.b_2.i, so the callback still returns normally.
                  sb.b_2.i(e);
               }
            }
            return unit;
         case 4:
            // Same flow as case 3 but for the register screen. It checks that the fragment is
            // added, that its state is not saved and that the current back-stack entry is the
            // dashboard. It skips the RESUMED lifecycle check and pops with PopUpToConfig(21).
            if (dashboardFragment.isAdded() && !dashboardFragment.isStateSaved()) {
               try {
                  z1.t_2 entry = q9.c_2.A(dashboardFragment).b.f();
                  if (entry != null && entry.b.a == R.id.dashboardFragment) {
                     z1.w_2 navController = q9.c_2.A(dashboardFragment);
                     z1.a0_2 optionsBuilder = new z1.a0_2();
                     optionsBuilder.a(R.id.nav_graph, new PopUpToConfig(21));
                     z1.y_2 builder = optionsBuilder.a;
                     builder.a = optionsBuilder.b;
                     builder.b = optionsBuilder.c;
                     int popUpToId = optionsBuilder.d;
                     boolean inclusive = optionsBuilder.e;
                     boolean saveState = optionsBuilder.f;
                     builder.c = popUpToId;
                     builder.d = inclusive;
                     builder.e = saveState;
                     navController.d(R.id.registerFragment, null, builder.a());
                  }
               } catch (Throwable e) {
                  sb.b_2.i(e);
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
