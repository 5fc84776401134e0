/*
 * A six-argument suspend step that combines three lists, an int count and a double amount into a
 * LogoLoadListener. b builds a fresh instance for each call, stores the five values on it and runs
 * invokeSuspend, which builds the result from those fields and returns it directly.
 */
package app.dashboard;

import java.util.List;

public final class SyncHealthCollector extends fe.i_2 implements ne.t_2 {
   public List firstList;
   public List secondList;
   public List thirdList;
   public int count;
   public double amount;

   public SyncHealthCollector(de.c_2 continuation) {
      super(6, continuation);
   }

   @Override
   public final Object b(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
      List list = (List) first;
      List list2 = (List) second;
      List list3 = (List) third;
      // The fourth and fifth arguments are read through Number, so any boxed numeric type is
      // accepted and narrowed with intValue() and doubleValue(); a null there throws
      // NullPointerException.
      int intValue = ((Number) fourth).intValue();
      double doubleValue = ((Number) fifth).doubleValue();
      de.c_2 continuation = (de.c_2) sixth;
      SyncHealthCollector syncHealthCollector = new SyncHealthCollector(continuation);
      syncHealthCollector.firstList = list;
      syncHealthCollector.secondList = list2;
      syncHealthCollector.thirdList = list3;
      syncHealthCollector.count = intValue;
      syncHealthCollector.amount = doubleValue;
      return syncHealthCollector.invokeSuspend(zd.x_2.a);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ee.a_2 suspended = ee.a_2.COROUTINE_SUSPENDED;
      sb.b_2.t(result);
      return new LogoLoadListener(this.firstList, this.secondList, this.thirdList, this.count, this.amount);
   }
}
