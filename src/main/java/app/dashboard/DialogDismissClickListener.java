/*
 * Dismisses the held dialog when its view is clicked. Every classId, 0 through 7 or any other
 * value, reaches the same dismiss call, so the id given to the constructor does not change what a
 * click does.
 */
package app.dashboard;

import android.view.View;

import com.oblelin.datafleepos.ui.dashboard.DashboardFragment;

import java.util.List;

public final class DialogDismissClickListener implements View.OnClickListener {
   public final int classId;
   /**
    * Set once at construction; each click dismisses this same instance, so repeated clicks call
    * dismiss on it again.
    */
   public final androidx.appcompat.app.AlertDialog dialog;

   public DialogDismissClickListener(androidx.appcompat.app.AlertDialog alertDialog, int id) {
      this.classId = id;
      this.dialog = alertDialog;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      int id = this.classId;
      androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
      switch (id) {
         case 0: {
            List list = DashboardFragment.SCAN_MODES;
            alertDialog.dismiss();
            return;
         }
         case 1: {
            List list = DashboardFragment.SCAN_MODES;
            alertDialog.dismiss();
            return;
         }
         case 2:
            alertDialog.dismiss();
            return;
         case 3:
            alertDialog.dismiss();
            return;
         case 4:
            alertDialog.dismiss();
            return;
         case 5:
            alertDialog.dismiss();
            return;
         case 6:
            alertDialog.dismiss();
            return;
         case 7:
            alertDialog.dismiss();
            return;
         default:
            alertDialog.dismiss();
            return;
      }
   }
}
