/*
 * One-shot suspend action that records a send date under a key built from the message ID. create
 * copies the store, ID and date and binds the target. invoke runs the body at once and returns
 * Unit. The body passes the key and the boxed date to f on the target.
 */
package app.license;


import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SyncWatermarkAction extends SuspendLambda implements Function2<Object, Object, Object> {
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
        MutablePreferences row = (MutablePreferences) obj;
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
        MutablePreferences row = (MutablePreferences) target;
        // Each message gets its own key: ID "abc" gives "purchase_sync_watermark_abc", and a null
        // ID becomes "purchase_sync_watermark_null" through string concatenation.
        Preferences.Key<Long> columnKey = PreferencesKeys.longKey("purchase_sync_watermark_" + this.messageId);
        Long value = new Long(this.sendDate);
                row.set(columnKey, value);
        return Unit.INSTANCE;
    }
}
