/*
 * Suspension frame for SettingsManager.updateSettings. It keeps no fields besides result and
 * label, and on resume it re-enters updateSettings with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileSaveContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SettingsManager outer;

    public ProfileSaveContinuation(SettingsManager outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.updateSettings(null, false, false, false, false, false, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
