/*
 * Handles long presses on dashboard views, with classId choosing the action: 0 opens the sync
 * queue screen, 1 and 2 show the locked-feature dialog for reports and for AI insights, and any
 * other id opens the POS screen with scanner and cart flags when the license is valid. Every
 * branch returns true, so the long press is always reported as handled.
 */
package app.dashboard;

import android.view.View;
import android.widget.Toast;


import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.pos.R;

import java.util.List;

public final class DashboardLongClickListener implements View.OnLongClickListener {
   /**
    * Picks the branch in onLongClick; every value other than 0, 1 and 2 takes the default branch,
    * for example 3 or -1.
    */
   public final int classId;
   public final DashboardFragment fragment;

   public DashboardLongClickListener(DashboardFragment dashboardFragment, int i) {
      this.classId = i;
      this.fragment = dashboardFragment;
   }

   @Override // android.view.View.OnLongClickListener
   public final boolean onLongClick(View view) {
      int i = this.classId;
      DashboardFragment dashboardFragment = this.fragment;
      switch (i) {
         case 0: {
            List list = DashboardFragment.SCAN_MODES;
            dashboardFragment.navigateTo(R.id.action_dashboardFragment_to_syncQueueFragment, null);
            return true;
         }
         case 1: {
            List list = DashboardFragment.SCAN_MODES;
            // The dialog receives four strings in order: a title, a description and two feature
            // lines.
            dashboardFragment.showLockedFeatureDialog("Reports & Analytics",
                  "Detailed sales trends, top-selling items, payment breakdown, and business profit analytics are available on Brightcart Premium.",
                  "Daily, weekly & monthly sales charts", "Top-selling items & profit margins");
            return true;
         }
         case 2: {
            List list = DashboardFragment.SCAN_MODES;
            dashboardFragment.showLockedFeatureDialog("AI Business Insights",
                  "Smart inventory demand forecasting, peak customer hours, restock alerts, and AI store recommendations are available on Brightcart Premium.",
                  "AI stock forecasting & restock alerts", "Peak sales hours & customer trends");
            return true;
         }
         default: {
            List list = DashboardFragment.SCAN_MODES;
            // The license flag is read from the view model's current DashboardUiState at click
            // time; when isLicenseValid is true, both navigation flags are set to Boolean.TRUE.
            if (dashboardFragment.getDashboardViewModel().getState().getValue().getAccessAllowed()) {
               kotlin.Pair[] pairs = new kotlin.Pair[2];
               Boolean value = Boolean.TRUE;
               pairs[0] = new kotlin.Pair("autoStartRapidScanner", value);
               pairs[1] = new kotlin.Pair("openCartImmediately", value);
               dashboardFragment.navigateTo(R.id.action_dashboardFragment_to_posFragment, androidx.core.os.BundleKt.bundleOf(pairs));
            } else {
               // Duration 0 is Toast.LENGTH_SHORT; no navigation happens on this path.
               Toast.makeText(dashboardFragment.requireContext(), R.string.license_expired_short, 0).show();
            }
            return true;
         }
      }
   }
}
