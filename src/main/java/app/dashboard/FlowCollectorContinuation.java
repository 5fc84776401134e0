/*
 * Continuation used while collector.emit is suspended: on resume, invokeSuspend stores the result,
 * sets the top bit of label while keeping its other bits, and calls emit(null, this) again.
 */
package app.dashboard;

public final class FlowCollectorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public Object result;
   public int label;
   public final kotlinx.coroutines.flow.FlowCollector collector;

   public FlowCollectorContinuation(kotlinx.coroutines.flow.FlowCollector flowCollector, kotlin.coroutines.Continuation continuation) {
      super(continuation);
      this.collector = flowCollector;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.collector.emit(null, this);
   }
}
