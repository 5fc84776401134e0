/*
 * Deferred navigation: the dashboard fragment, an action id and a Bundle of arguments are stored
 * at construction. Each invoke() calls the fragment's navigateToAction with them and returns
 * Unit. The fields are final, so every call repeats the same navigation.
 */
package app.dashboard;

import android.os.Bundle;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;

import java.util.List;

public final class FragmentNavigateAction implements kotlin.jvm.functions.Function0<Object> {
   public final DashboardFragment fragment;
   public final int actionId;
   public final Bundle args;

   public FragmentNavigateAction(DashboardFragment dashboardFragment, int i, Bundle bundle) {
      this.fragment = dashboardFragment;
      this.actionId = i;
      this.args = bundle;
   }

   @Override
   public final Object invoke() {
      DashboardFragment fragment = this.fragment;
      List list = DashboardFragment.SCAN_MODES;
      fragment.navigateToAction(this.actionId, this.args);
      return kotlin.Unit.INSTANCE;
   }
}
