/*
 * Resume object for the service's handleNewQrOrder, built like the admin-broadcast one but with a
 * double slot D$0. invokeSuspend re-enters handleNewQrOrder with itself and returns what that call
 * returns.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.fcm.OblelinFirebaseMessagingService;


public final class MessageTokenContinuation extends ContinuationImpl {
    public OblelinFirebaseMessagingService L$0;
    public Object L$1;
    public String L$2;
    public String L$3;
    public double D$0;
    public Object result;
    public int label;
    public final OblelinFirebaseMessagingService service;

    public MessageTokenContinuation(OblelinFirebaseMessagingService service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // obj goes into result before the call, since handleNewQrOrder is handed only this object.
        this.result = obj;
        // Flags the state machine as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.service.handleNewQrOrder(null, this);
    }
}
