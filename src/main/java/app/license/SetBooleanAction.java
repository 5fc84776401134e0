/*
 * One-shot suspend action for a boolean. create binds the target, and invoke runs invokeSuspend at
 * once and returns Unit. The body calls e on the target with the flag, under HAS_EXPERIENCED_DEMO
 * for kind 0 and HAS_PENDING_PRO_ORDERS for any other kind.
 */
package app.license;

import androidx.datastore.preferences.core.MutablePreferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetBooleanAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kindOfJson; // 0 = has experienced demo, 1 = has pending pro orders
    public final boolean value;
    /**
     * Only create sets this; invokeSuspend casts it and calls e on it, so the action must be run
     * through create or invoke.
     */
    public Object target;

    /**
     * Arguments run (value, continuation, kind), the same order as SetLongAction.
     */
    public SetBooleanAction(boolean value, Continuation continuation, int kindOfJson) {
        super(2, continuation);
        this.kindOfJson = kindOfJson;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kindOfJson) {
            case 0:
            {
                SetBooleanAction action = new SetBooleanAction(this.value, continuation, 0);
                action.target = obj;
                return action;
            }
            default:
            {
                SetBooleanAction action2 = new SetBooleanAction(this.value, continuation, 1);
                action2.target = obj;
                return action2;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kindOfJson) {
            case 0:
            {
                MutablePreferences row = (MutablePreferences) obj;
                Continuation continuation = (Continuation) obj2;
                SetBooleanAction action = (SetBooleanAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                // invokeSuspend always returns Unit or throws, so it finishes here and its return
                // value is not needed.
                action.invokeSuspend(unit);
                return unit;
            }
            default:
            {
                MutablePreferences row = (MutablePreferences) obj;
                Continuation continuation = (Continuation) obj2;
                SetBooleanAction action = (SetBooleanAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        final boolean flag = this.value;
        switch (kindOfJson) {
            case 0:
            {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed Result given as the resume value is rethrown before the target is
                // touched.
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                r.set(PreferenceKeys.hasExperiencedDemo, flag);
                return unit;
            }
            default:
            {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                // The flag passes through unchanged, so kind 1 with true gives the target true
                // under HAS_PENDING_PRO_ORDERS.
                r.set(PreferenceKeys.hasPendingProOrders, flag);
                return unit;
            }
        }
    }
}
