/*
 * Reacts to ad load results for one dashboard view. A failure hides the ad container and AdView
 * and clears the fragment's sessionActive; a success sets sessionActive and may show them. Both
 * callbacks first compare the fragment's current view with the view captured at construction, so a
 * result arriving after the view was recreated changes nothing.
 */
package app.dashboard;

import android.view.View;


import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.pos.R;
import com.google.android.gms.ads.AdView;

public final class DashboardAdListener extends com.google.android.gms.ads.AdListener {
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
   public final void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
      if (this.fragment.getView() == this.activeView) {
         this.fragment.setSessionActive(false);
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
      dashboardFragment.setSessionActive(true);
      // Showing needs both adsEnabled in the current DashboardUiState and a view lifecycle at
      // least RESUMED. Otherwise sessionActive is still true but nothing is made visible.
      if (dashboardFragment.getDashboardViewModel().getState().getValue().getAdsEnabled()
            && dashboardFragment.getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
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
