/*
 * Resume state for SyncManager.runSync, keeping a state value, an UploadSummary, a RestoreSummary,
 * a timestamp, a dryRun flag and a value across suspensions.
 */
package app.sync;

import kotlin.Result;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultWrapContinuation extends ContinuationImpl {
    public Object state;
    public UploadSummary summary;
    public RestoreSummary options;
    public Object result;
    public int label;
    public long timestamp;
    public boolean dryRun;
    public final SyncManager owner;
    public Object value;

    public ResultWrapContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // runSync is re-entered with null and false for its ordinary arguments. A suspension
        // marker is returned as is, while a completed value is boxed in kotlin.Result for the
        // caller.
        Object runSync = this.owner.runSync(null, false, this);
        return runSync == CoroutineSingletons.COROUTINE_SUSPENDED ? runSync : new Result(runSync);
    }
}
