/*
 * One-shot suspend action that calls e on a target with a preference key and a string. Kind 0
 * passes the string unchanged under the update-prompt key. Kind 1 trims and upper-cases it under
 * the device-prefix key. invoke builds a fresh copy through create, which binds the target, then
 * runs invokeSuspend at once and returns Unit.
 */
package app.license;


import java.util.Locale;

import androidx.datastore.preferences.core.MutablePreferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class SetUppercaseAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kindOfJson; // 0 = update prompt dismissal date, 1 = device prefix (trimmed, upper-cased)
    public final String value;
    /**
     * Only create sets this. invokeSuspend casts it to MutablePreferences and calls set on it, so an instance
     * not made through create fails on a null target.
     */
    public Object target;

    /**
     * Arguments run (kind, continuation, value), unlike SetLongAction and SetBooleanAction, which
     * take the value first.
     */
    public SetUppercaseAction(int kindOfJson, Continuation continuation, String value) {
        super(2, continuation);
        this.kindOfJson = kindOfJson;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kindOfJson) {
            case 0: {
                SetUppercaseAction action = new SetUppercaseAction(0, continuation, this.value);
                action.target = obj;
                return action;
            }
            default: {
                SetUppercaseAction action2 = new SetUppercaseAction(1, continuation, this.value);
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
                SetUppercaseAction action = (SetUppercaseAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                // invokeSuspend always returns Unit or throws, so it finishes here and its return
                // value is not needed.
                action.invokeSuspend(unit);
                return unit;
            }
            default: {
                MutablePreferences row = (MutablePreferences) obj;
                Continuation continuation = (Continuation) obj2;
                SetUppercaseAction action = (SetUppercaseAction) create(row, continuation);
                Unit unit = Unit.INSTANCE;
                action.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        final String str = this.value;
        switch (kindOfJson) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed Result given as the resume value is rethrown before any key is touched.
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                r.set(PreferenceKeys.updatePromptLastDismissedDate, str);
                return unit;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                MutablePreferences r = (MutablePreferences) this.target;
                // The string is trimmed and then passed with an explicit Locale.US rather than the
                // device default, so " ab12x " becomes "AB12X".
                String trimmed = StringsKt.trim(str).toString();
                Locale locale = Locale.US;
                r.set(PreferenceKeys.devicePrefix, trimmed.toUpperCase(locale));
                return unit;
            }
        }
    }
}
