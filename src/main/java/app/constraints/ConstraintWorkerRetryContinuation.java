/*
 * Resume state for ConstraintTrackingWorker.c. Besides the worker kept in owner, it has inputData,
 * pending and worker fields for values needed after a suspension. invokeSuspend stores the resumed
 * value in pending, not in a result field, flags the resume on label and calls c again with
 * itself.
 */
package app.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import androidx.work.ListenableWorker;

public final class ConstraintWorkerRetryContinuation extends ContinuationImpl {
    public ListenableWorker inputData;
    public Object pending;
    public ConstraintTrackingWorker worker;
    public int label;
    public final ConstraintTrackingWorker owner;

    public ConstraintWorkerRetryContinuation(ConstraintTrackingWorker worker, ContinuationImpl continuation) {
        super(continuation);
        this.owner = worker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.pending = obj;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.c(this.owner, this);
    }
}
