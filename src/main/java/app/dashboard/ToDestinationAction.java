/*
 * A value type around a single destination id: equals and hashCode use only destinationId, so two
 * instances with the same id are interchangeable as map keys or set entries. toString passes the
 * id, the text ToDestination(destinationId= and a closing parenthesis to StringConcatKt.concat.
 */
package app.dashboard;

import strings.StringConcatKt;

public final class ToDestinationAction {
   public final int destinationId;

   public ToDestinationAction(int destinationId) {
      this.destinationId = destinationId;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ToDestinationAction)) {
         return false;
      }
      return this.destinationId == ((ToDestinationAction) other).destinationId;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.destinationId);
   }

   @Override
   public final String toString() {
      return StringConcatKt.concat(this.destinationId, "ToDestination(destinationId=", ")");
   }
}
