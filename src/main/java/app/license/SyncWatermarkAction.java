/*
 * One-shot suspend action that records a send date under a key built from the message ID. create
 * copies the store, ID and date and binds the target. invoke runs the body at once and returns
 * Unit. The body passes the key and the boxed date to f on the target.
 */
package app.license;

import app.helpers.AppHelpers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SyncWatermarkAction extends SuspendLambda implements Function2 {
    public final String messageId;
    public Object target;
    public final long sendDate;
    public final PurchaseSyncStore store;

    public SyncWatermarkAction(PurchaseSyncStore owner, String payload, long sendDate, Continuation continuation) {
        super(2, continuation);
        this.store = owner;
        this.messageId = payload;
        this.sendDate = sendDate;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SyncWatermarkAction action = new SyncWatermarkAction(this.store, this.messageId, this.sendDate, continuation);
        action.target = obj;
        return action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        f1.b_2 row = (f1.b_2) obj;
        Continuation continuation = (Continuation) obj2;
        SyncWatermarkAction action = (SyncWatermarkAction) create(row, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed Result given as the resume value is rethrown before the key is built.
        ResultKt.throwOnFailure(obj);
        f1.b_2 row = (f1.b_2) target;
        // Each message gets its own key: ID "abc" gives "purchase_sync_watermark_abc", and a null
        // ID becomes "purchase_sync_watermark_null" through string concatenation.
        f1.e_2 columnKey = AppHelpers.keyForValue("purchase_sync_watermark_" + this.messageId);
        Long value = new Long(this.sendDate);
        // Calls f here, where the other actions in this package call e.
        row.f(columnKey, value);
        return Unit.INSTANCE;
    }
}
