/*
 * A back-press handler whose target and behavior depend on classId. Id 0 handles the dashboard
 * tour, Explore Mode exit and normal back; ids 1 to 4 hand the press to the receipt preview,
 * product edit, product list and purchase entry screens; id 5 ends the settings tour; any other id
 * calls f() on a z1.w_2 target. The fragment constructor passes true to the superclass, while the
 * Object constructor passes false.
 */
package app.dashboard;

import app.auth.DialogClickListener2;

import app.flow.i1_2;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;
import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;

import java.util.List;

import app.spotlight.SpotlightTourView;

public final class DashboardBackPressCallback extends androidx.activity.OnBackPressedCallback {
   public final int classId;
   /**
    * Cast in each branch to the type that classId implies; a mismatched pair throws
    * ClassCastException when b() runs.
    */
   public final Object target;

   public DashboardBackPressCallback(androidx.fragment.app.k0_2 fragment, int id) {
      this.classId = id;
      this.target = fragment;
      super(true);
   }

   @Override
   public final void handleOnBackPressed() {
      int id = this.classId;
      Object obj = this.target;
      switch (id) {
         case 0: {
            DashboardFragment dashboardFragment = (DashboardFragment) obj;
            SpotlightTourView keypadSideLayout = dashboardFragment.keypadSideLayout;
            // Visibility 0 is View.VISIBLE; a tour view that exists but is hidden falls through to
            // the later checks.
            if (keypadSideLayout != null && keypadSideLayout.getVisibility() == 0) {
               keypadSideLayout.endTour(true);
            } else if (((DashboardUiState) ((i1_2) dashboardFragment.getDashboardViewModel().uiState.a).h()).trialState == SubscriptionStatus.EXPLORE_MODE) {
               ua.b_2 dialogBuilder = new ua.b_2(dashboardFragment.requireContext());
               i.b_2 params = (i.b_2) dialogBuilder.c;
               params.e = "Leave Explore Mode?";
               params.g = "Changes made in Explore Mode are temporary and will be discarded when you leave.";
               // Only Discard & Exit gets a listener, built with id 3, the fragment and this
               // callback; Keep Exploring is given null.
               dialogBuilder.D("Discard & Exit", new DialogClickListener2(3, dashboardFragment, this));
               dialogBuilder.A("Keep Exploring", null);
               dialogBuilder.v();
            } else {
               // This callback is changed with f(false) first, and only then is the activity's
               // back dispatcher called, so the two steps stay in this order.
               f(false);
               dashboardFragment.requireActivity().getOnBackPressedDispatcher().c();
            }
            return;
         }
         case 1:
            ((ReceiptPreviewFragment) obj).goToSalesHistory();
            return;
         case 2: {
            ProductEditFragment productEditFragment = (ProductEditFragment) obj;
            List list = ProductEditFragment.DEFAULT_ITEMS;
            productEditFragment.handleBackPress();
            return;
         }
         case 3:
            ((ProductListFragment) obj).getBackHandler().handleBack();
            return;
         case 4:
            ((PurchaseEntryFragment) obj).handleBackPress();
            return;
         case 5: {
            SpotlightTourView tourView = ((SettingsFragment) obj).tourView;
            // Unlike case 0, visibility is not checked, and a null tourView leaves the press with
            // no effect.
            if (tourView != null) {
               tourView.endTour(true);
            }
            return;
         }
         default:
            ((z1.w_2) obj).f();
            return;
      }
   }

   public DashboardBackPressCallback(Object obj, int id) {
      this.classId = id;
      this.target = obj;
      super(false);
   }
}
