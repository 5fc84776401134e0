/*
 * A value type around a single action id: equals and hashCode use only actionId, so instances with
 * equal ids compare equal. toString passes the id, the text ViaAction(actionId= and a closing
 * parenthesis to StringConcatKt.concat.
 */
package app.dashboard;

import strings.StringConcatKt;

public final class ViaActionId {
   public final int actionId;

   public ViaActionId(int i) {
      this.actionId = i;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ViaActionId)) {
         return false;
      }
      return this.actionId == ((ViaActionId) other).actionId;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.actionId);
   }

   @Override
   public final String toString() {
      return StringConcatKt.concat(this.actionId, "ViaAction(actionId=", ")");
   }
}
