/*
 * A three-argument suspend step whose classId picks what it combines with a Boolean flag. Id 0
 * pairs a DashboardUiState with the flag into a kotlin.Pair, id 1 does the same for a PosUiState, and
 * any other id reduces a List and the flag to one Boolean. invoke builds a fresh instance, stores
 * the value and flag, and runs invokeSuspend, which reads them back through the matching branch.
 */
package app.dashboard;

import java.util.List;

import app.pos.ui.PosUiState;

public final class PendingItemsCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
   public boolean flag;
   public Object value;
   /**
    * The copy made in invoke gets 0, 1 or 2 to match the branch taken, so invokeSuspend casts
    * value back to the type it was stored as.
    */
   public final int classId;

   public PendingItemsCollector(int arity, kotlin.coroutines.Continuation continuation, int id) {
      super(arity, continuation);
      this.classId = id;
   }

   @Override
   public final Object invoke(Object first, Object second, Object third) {
      switch (this.classId) {
         case 0: {
            DashboardUiState state = (DashboardUiState) first;
            // The flag is unboxed, so a null second argument throws NullPointerException in every
            // branch.
            boolean booleanValue = (Boolean) second;
            kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) third;
            PendingItemsCollector pendingItemsCollector = new PendingItemsCollector(3, continuation, 0);
            pendingItemsCollector.value = state;
            pendingItemsCollector.flag = booleanValue;
            return pendingItemsCollector.invokeSuspend(kotlin.Unit.INSTANCE);
         }
         case 1: {
            PosUiState posUiState = (PosUiState) first;
            boolean booleanValue = (Boolean) second;
            kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) third;
            PendingItemsCollector pendingItemsCollector2 = new PendingItemsCollector(3, continuation, 1);
            pendingItemsCollector2.value = posUiState;
            pendingItemsCollector2.flag = booleanValue;
            return pendingItemsCollector2.invokeSuspend(kotlin.Unit.INSTANCE);
         }
         default: {
            List list = (List) first;
            boolean booleanValue = (Boolean) second;
            kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) third;
            PendingItemsCollector pendingItemsCollector3 = new PendingItemsCollector(3, continuation, 2);
            pendingItemsCollector3.value = list;
            pendingItemsCollector3.flag = booleanValue;
            return pendingItemsCollector3.invokeSuspend(kotlin.Unit.INSTANCE);
         }
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (this.classId) {
         case 0: {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            kotlin.ResultKt.throwOnFailure(result);
            DashboardUiState state = (DashboardUiState) this.value;
            boolean z = this.flag;
            return new kotlin.Pair(state, z);
         }
         case 1: {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            kotlin.ResultKt.throwOnFailure(result);
            PosUiState posUiState = (PosUiState) this.value;
            boolean z2 = this.flag;
            return new kotlin.Pair(posUiState, z2);
         }
         default: {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            kotlin.ResultKt.throwOnFailure(result);
            List list = (List) this.value;
            boolean z3 = this.flag;
            // True when the list has any element or the flag is set. An empty list with false
            // gives false, an empty list with true gives true, and a one-item list with false
            // gives true.
            return !list.isEmpty() || z3;
         }
      }
   }
}
