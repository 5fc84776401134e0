/*
 * Resume object for DeviceIdentifier.postDeviceUpdateWithExtra. invokeSuspend stores the resumed
 * value, marks label and re-enters that method with itself in place of its three other arguments.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import ee.a_2;
import zd.k;

public final class HelperStepBContinuation extends c_2 {
    public Object result;
    public int label;
    public final DeviceIdentifier this$0;

    public HelperStepBContinuation(DeviceIdentifier deviceIdentifier, c_2 continuation) {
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
        // COROUTINE_SUSPENDED is compared by identity and returned as is, so the caller sees the
        // suspension marker itself rather than a wrapped value.
        return postDeviceUpdateWithExtra == a_2.COROUTINE_SUSPENDED ? postDeviceUpdateWithExtra : new k(postDeviceUpdateWithExtra);
    }
}
