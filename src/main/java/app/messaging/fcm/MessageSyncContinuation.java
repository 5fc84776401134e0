/*
 * Resume object for the messaging service's handleAdminBroadcast. It keeps the service and the
 * caller's continuation. invokeSuspend calls handleAdminBroadcast again with itself as the
 * continuation and returns that call's result unchanged.
 */
package app.messaging.fcm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.fcm.OblelinFirebaseMessagingService;


public final class MessageSyncContinuation extends ContinuationImpl {
    public OblelinFirebaseMessagingService L$0;
    public Object L$1;
    public Object L$2;
    public String L$3;
    public String L$4;
    public Object L$5;
    public String L$6;
    public String L$7;
    public String L$8;
    public int label;
    public Object result;
    public final OblelinFirebaseMessagingService service;

    public MessageSyncContinuation(OblelinFirebaseMessagingService service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // obj is stored first because handleAdminBroadcast receives only this object, so result is
        // the one way the resumed value reaches it.
        this.result = obj;
        // Flags the state machine as resumed before re-entering the suspend function
        this.label |= Integer.MIN_VALUE;
        return this.service.handleAdminBroadcast(null, this);
    }
}
