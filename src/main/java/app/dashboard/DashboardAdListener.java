/*
 * Reacts to ad load results for one dashboard view. A failure hides the ad container and AdView
 * and clears the fragment's sessionActive; a success sets sessionActive and may show them. Both
 * callbacks first compare the fragment's current view with the view captured at construction, so a
 * result arriving after the view was recreated changes nothing.
 */
package app.dashboard;

import android.view.View;

import app.flow.i1_2;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.pos.R;
import com.google.android.gms.ads.AdView;

public final class DashboardAdListener extends w7.c_2 {
   public final DashboardFragment fragment;
   public final View activeView;
   public final View adContainer;
   public final AdView adView;

   public DashboardAdListener(DashboardFragment dashboardFragment, View view, View view2, AdView adView) {
      this.fragment = dashboardFragment;
      this.activeView = view;
      this.adContainer = view2;
      this.adView = adView;
   }

   @Override
   public final void onAdFailedToLoad(w7.l_2 error) {
      if (this.fragment.getView() == this.activeView) {
         this.fragment.sessionActive = false;
         View view = this.adContainer;
         // adContainer may be null; the AdView is hidden either way (visibility 8 is View.GONE).
         if (view != null) {
            view.setVisibility(8);
         }
         this.adView.setVisibility(8);
      }
   }

   @Override
   public final void onAdLoaded() {
      if (this.fragment.getView() != this.activeView) {
         return;
      }
      DashboardFragment dashboardFragment = this.fragment;
      dashboardFragment.sessionActive = true;
      // Showing needs both adsEnabled in the current DashboardUiState and a view lifecycle at
      // least RESUMED. Otherwise sessionActive is still true but nothing is made visible.
      if (((DashboardUiState) ((i1_2) dashboardFragment.getDashboardViewModel().uiState.a).h()).adsEnabled
            && dashboardFragment.getViewLifecycleOwner().getLifecycle().b().compareTo(androidx.lifecycle.o_2.RESUMED) >= 0) {
         View view = this.adContainer;
         if (view != null) {
            view.setVisibility(0);
         }
         this.adView.setVisibility(0);
         // The native_ad_view inside the captured view, when present, is hidden so it is not shown
         // alongside the AdView.
         View viewFindViewById = this.activeView.findViewById(R.id.native_ad_view);
         if (viewFindViewById != null) {
            viewFindViewById.setVisibility(8);
         }
      }
   }
}
