/*
 * Forwards a click to the held DashboardNavigationAction's invoke(), whose own classId chooses the
 * dashboard action. This listener's classId leads to the same call in both branches, and the
 * returned value is dropped.
 */
package app.dashboard;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
   public final int classId;
   public final DashboardNavigationAction action;

   public NavigationClickListener(DashboardNavigationAction dashboardNavigationAction, int i) {
      this.classId = i;
      this.action = dashboardNavigationAction;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      switch (this.classId) {
         case 0: {
            this.action.invoke();
            return;
         }
         default: {
            this.action.invoke();
            return;
         }
      }
   }
}
