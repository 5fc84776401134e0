/*
 * Resume object for DeviceIdentifier.postDeviceEvent. invokeSuspend saves the resumed value, marks
 * label and calls postDeviceEvent again with itself.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;


public final class HelperStepCContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DeviceIdentifier this$0;

    public HelperStepCContinuation(DeviceIdentifier deviceIdentifier, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceIdentifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object postDeviceEvent = this.this$0.postDeviceEvent(null, this);
        // postDeviceEvent already returns a Result, so it goes back as it is.
        return postDeviceEvent;
    }
}
