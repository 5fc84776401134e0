/*
 * Forwards a click to the held SwitchAction's invoke() and discards its result. Both branches make
 * the same call, so classId does not affect behavior.
 */
package app.dashboard;

import android.view.View;

import app.auth.SwitchAction;

public final class ActionClickListener implements View.OnClickListener {
   public final int classId;
   public final SwitchAction action;

   public ActionClickListener(SwitchAction switchAction, int i) {
      this.classId = i;
      this.action = switchAction;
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
