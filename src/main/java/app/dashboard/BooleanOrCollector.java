/*
 * A suspend step that combines two Boolean values into their logical OR. invoke builds a fresh
 * instance with arity 3, stores both values and runs invokeSuspend, which returns first || second
 * boxed as a Boolean.
 */
package app.dashboard;

public final class BooleanOrCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
   public boolean first;
   public boolean second;

   @Override
   public final Object invoke(Object firstValue, Object secondValue, Object continuationValue) {
      // Unboxing means a null first or second argument throws NullPointerException here.
      boolean a = (Boolean) firstValue;
      boolean b = (Boolean) secondValue;
      kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) continuationValue;
      BooleanOrCollector booleanOrCollector = new BooleanOrCollector(3, continuation);
      booleanOrCollector.first = a;
      booleanOrCollector.second = b;
      return booleanOrCollector.invokeSuspend(kotlin.Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      boolean a = this.first;
      boolean b = this.second;
      return a || b;
   }

   public BooleanOrCollector(int arity, kotlin.coroutines.Continuation continuation) {
      super(arity, continuation);
   }
}
