/*
 * Resume object for DeviceIdentifier.postDeviceUpdate. invokeSuspend records the resumed value,
 * marks label and re-enters postDeviceUpdate with itself, then returns the COROUTINE_SUSPENDED
 * marker unchanged.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;


public final class HelperStepAContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DeviceIdentifier this$0;

    public HelperStepAContinuation(DeviceIdentifier deviceIdentifier, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceIdentifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so a label of 1 becomes -2147483647
        // while the lower 31 bits keep their value.
        this.label |= Integer.MIN_VALUE;
        Object postDeviceUpdate = this.this$0.postDeviceUpdate(null, null, this);
        // The method's own Result (or the suspension marker) goes back as it is.
        return postDeviceUpdate;
    }
}
