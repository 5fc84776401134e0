/*
 * A six-argument suspend step that combines three lists, an int count and a double amount into a
 * LogoLoadListener. b builds a fresh instance for each call, stores the five values on it and runs
 * invokeSuspend, which builds the result from those fields and returns it directly.
 */
package app.dashboard;

import java.util.List;

public final class SyncHealthCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {
   public List firstList;
   public List secondList;
   public List thirdList;
   public int count;
   public double amount;

   public SyncHealthCollector(kotlin.coroutines.Continuation continuation) {
      super(6, continuation);
   }

   @Override
   public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
      List list = (List) first;
      List list2 = (List) second;
      List list3 = (List) third;
      // The fourth and fifth arguments are read through Number, so any boxed numeric type is
      // accepted and narrowed with intValue() and doubleValue(); a null there throws
      // NullPointerException.
      int intValue = ((Number) fourth).intValue();
      double doubleValue = ((Number) fifth).doubleValue();
      kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) sixth;
      SyncHealthCollector syncHealthCollector = new SyncHealthCollector(continuation);
      syncHealthCollector.firstList = list;
      syncHealthCollector.secondList = list2;
      syncHealthCollector.thirdList = list3;
      syncHealthCollector.count = intValue;
      syncHealthCollector.amount = doubleValue;
      return syncHealthCollector.invokeSuspend(kotlin.Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      return new LogoLoadListener(this.firstList, this.secondList, this.thirdList, this.count, this.amount);
   }
}
