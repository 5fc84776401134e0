/*
 * Resume object for DeviceIdentifier.postDeviceEvent. invokeSuspend saves the resumed value, marks
 * label and calls postDeviceEvent again with itself.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import ee.a_2;
import zd.k;

public final class HelperStepCContinuation extends c_2 {
    public Object result;
    public int label;
    public final DeviceIdentifier this$0;

    public HelperStepCContinuation(DeviceIdentifier deviceIdentifier, c_2 continuation) {
        super(continuation);
        this.this$0 = deviceIdentifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object postDeviceEvent = this.this$0.postDeviceEvent(null, this);
        // Any result other than the COROUTINE_SUSPENDED marker, null included, goes into a new k
        // before it is returned.
        return postDeviceEvent == a_2.COROUTINE_SUSPENDED ? postDeviceEvent : new k(postDeviceEvent);
    }
}
