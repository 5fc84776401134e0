/*
 * A back-press handler whose target and behavior depend on classId. Id 0 handles the dashboard
 * tour, Explore Mode exit and normal back; ids 1 to 4 hand the press to the receipt preview,
 * product edit, product list and purchase entry screens; id 5 ends the settings tour; any other id
 * pops the back stack of a NavController target. The fragment constructor passes true to the superclass, while the
 * Object constructor passes false.
 */
package app.dashboard;

import app.auth.DialogClickListener2;


import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;
import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.spotlight.SpotlightTourView;

public final class DashboardBackPressCallback extends androidx.activity.OnBackPressedCallback {
   public final int classId;
   /**
    * Cast in each branch to the type that classId implies; a mismatched pair throws
    * ClassCastException when b() runs.
    */
   public final Object target;

   public DashboardBackPressCallback(androidx.fragment.app.Fragment fragment, int id) {
      super(true);
      this.classId = id;
      this.target = fragment;
   }

   @Override
   public final void handleOnBackPressed() {
      int id = this.classId;
      Object obj = this.target;
      switch (id) {
         case 0: {
            DashboardFragment dashboardFragment = (DashboardFragment) obj;
            SpotlightTourView keypadSideLayout = dashboardFragment.getKeypadSideLayout();
            // Visibility 0 is View.VISIBLE; a tour view that exists but is hidden falls through to
            // the later checks.
            if (keypadSideLayout != null && keypadSideLayout.getVisibility() == 0) {
               keypadSideLayout.endTour(true);
            } else if (dashboardFragment.getDashboardViewModel().getState().getValue().getTrialState() == SubscriptionStatus.EXPLORE_MODE) {
               MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(dashboardFragment.requireContext());
               dialogBuilder.setTitle("Leave Explore Mode?");
               dialogBuilder.setMessage("Changes made in Explore Mode are temporary and will be discarded when you leave.");
               // Only Discard & Exit gets a listener, built with id 3, the fragment and this
               // callback; Keep Exploring is given null.
               dialogBuilder.setPositiveButton("Discard & Exit", new DialogClickListener2(3, dashboardFragment, this));
               dialogBuilder.setNegativeButton("Keep Exploring", null);
               dialogBuilder.show();
            } else {
               // This callback is disabled first, and only then is the activity's
               // back dispatcher called, so the two steps stay in this order.
               setEnabled(false);
               dashboardFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
            return;
         }
         case 1:
            ((ReceiptPreviewFragment) obj).goToSalesHistory();
            return;
         case 2: {
            ProductEditFragment productEditFragment = (ProductEditFragment) obj;
            productEditFragment.confirmDiscardOrExit();
            return;
         }
         case 3:
            setEnabled(false);
            ((ProductListFragment) obj).requireActivity().getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
            return;
         case 4:
            ((PurchaseEntryFragment) obj).confirmDiscard();
            return;
         case 5: {
            SpotlightTourView tourView = ((SettingsFragment) obj).getPendingOverlay();
            // Unlike case 0, visibility is not checked, and a null tourView leaves the press with
            // no effect.
            if (tourView != null) {
               tourView.endTour(true);
            }
            return;
         }
         default:
            ((androidx.navigation.NavController) obj).popBackStack();
            return;
      }
   }

   public DashboardBackPressCallback(Object obj, int id) {
      super(false);
      this.classId = id;
      this.target = obj;
   }
}
