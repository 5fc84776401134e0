/*
 * Resume state for SyncManager.uploadBatch; all five of its ordinary arguments are null on resume.
 * It keeps the shop id, the item list, the document map, the current chunk, document reference,
 * writer, snapshot and per-item result, plus uploaded, failed and retryable tallies.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;
import java.util.Map;

public final class BatchSyncContinuation extends ContinuationImpl {
    public Object chunk;
    public Object docRef;
    public Map documents;
    public String shopId;
    public Object itemResult;
    public List items;
    public int failed;
    public int retryable;
    public Object result;
    public Object pending;
    public Object snapshot;
    public SyncManager source;
    public int uploaded;
    public int label;
    public Object writer;
    public final SyncManager owner;

    public BatchSyncContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadBatch(null, null, null, null, null, this);
    }
}
