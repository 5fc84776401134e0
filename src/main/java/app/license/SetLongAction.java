/*
 * Same one-shot pattern for a long. create binds the target, and invoke runs invokeSuspend at once
 * and returns Unit. The body calls e on the target with the boxed value, under
 * EXPLORE_MODE_START_TIME for kind 0 and LAST_SPLASH_DAY for any other kind.
 */
package app.license;

import androidx.datastore.preferences.core.MutablePreferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetLongAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kindOfJson; // 0 = explore mode start time, 1 = last splash day
    public final long value;
    public Object target;

    /**
     * Arguments run (value, continuation, kind), the reverse of SetUppercaseAction's order.
     */
    public SetLongAction(long value, Continuation continuation, int kindOfJson) {
        super(2, continuation);
        this.kindOfJson = kindOfJson;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kindOfJson) {
            case 0: {
                SetLongAction action = new SetLongAction(this.value, continuation, 0);
                action.target = obj;
                return action;
            }
            default: {
                SetLongAction action2 = new SetLongAction(this.value, continuation, 1);
                action2.target = obj;
                return action2;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kindOfJson) {
            case 0: {
                MutablePreferences row = (MutablePreferences) obj;
                Continuation continuation = (Continuation) obj2;
                SetLongAction action = (SetLongAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                // invokeSuspend always returns Unit or throws, so it finishes here and its return
                // value is not needed.
                action.invokeSuspend(unit);
                return unit;
            }
            default: {
                MutablePreferences row = (MutablePreferences) obj;
                Continuation continuation = (Continuation) obj2;
                SetLongAction action = (SetLongAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        final long longValue = this.value;
        switch (kindOfJson) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed Result given as the resume value is rethrown before the target is
                // touched.
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                // The long is boxed into a Long, so value 42 reaches the target as Long 42 under
                // the explore-mode key.
                r.set(PreferenceKeys.exploreModeStartTime, new Long(longValue));
                return unit;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                r.set(PreferenceKeys.lastSplashDay, new Long(longValue));
                return unit;
            }
        }
    }
}
