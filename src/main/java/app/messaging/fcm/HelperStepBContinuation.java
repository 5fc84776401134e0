/*
 * Resume object for DeviceIdentifier.postDeviceUpdateWithExtra. invokeSuspend stores the resumed
 * value, marks label and re-enters that method with itself in place of its three other arguments.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;


public final class HelperStepBContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DeviceIdentifier this$0;

    public HelperStepBContinuation(DeviceIdentifier deviceIdentifier, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceIdentifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes here: a label of 2 becomes -2147483646 and the low bits stay
        // as they were.
        this.label |= Integer.MIN_VALUE;
        Object postDeviceUpdateWithExtra = this.this$0.postDeviceUpdateWithExtra(null, null, null, this);
        // COROUTINE_SUSPENDED and the method's own Result are both returned as they are.
        return postDeviceUpdateWithExtra;
    }
}
