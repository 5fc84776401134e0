/*
 * A suspend step that combines two Boolean values into their logical OR. invoke builds a fresh
 * instance with arity 3, stores both values and runs invokeSuspend, which returns first || second
 * boxed as a Boolean.
 */
package app.dashboard;

public final class BooleanOrCollector extends fe.i_2 implements ne.q_2 {
   public boolean first;
   public boolean second;

   @Override
   public final Object invoke(Object firstValue, Object secondValue, Object continuationValue) {
      // Unboxing means a null first or second argument throws NullPointerException here.
      boolean a = (Boolean) firstValue;
      boolean b = (Boolean) secondValue;
      de.c_2 continuation = (de.c_2) continuationValue;
      BooleanOrCollector booleanOrCollector = new BooleanOrCollector(3, continuation);
      booleanOrCollector.first = a;
      booleanOrCollector.second = b;
      return booleanOrCollector.invokeSuspend(zd.x_2.a);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ee.a_2 suspended = ee.a_2.COROUTINE_SUSPENDED;
      sb.b_2.t(result);
      boolean a = this.first;
      boolean b = this.second;
      return a || b;
   }

   public BooleanOrCollector(int arity, de.c_2 continuation) {
      super(arity, continuation);
   }
}
