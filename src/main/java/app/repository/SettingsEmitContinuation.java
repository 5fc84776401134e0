/*
 * Suspension frame for OperatorCollector.emit. The collector, a cf.i_2 collector and the current
 * SettingsEntity are saved in fields while emit waits, and resuming calls emit again with this
 * frame.
 */
package app.repository;

import app.flow.OperatorCollector;
import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class SettingsEmitContinuation extends ContinuationImpl {
    public OperatorCollector collector;
    public FlowCollector flowCollector;
    public SettingsEntity settings;

    public int label;
    public Object result;
    public final OperatorCollector outer;

    public SettingsEmitContinuation(OperatorCollector outer, Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resumes on outer, the OperatorCollector given to the constructor, rather than on the
        // collector field.
        return this.outer.emit(null, this);
    }
}
