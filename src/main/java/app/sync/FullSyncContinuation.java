/*
 * Saved state for SyncManager.fullSync across its suspension points. It holds the shop id, the
 * product, sale, stock movement and customer lists with their maps, and a shared iterator with its
 * current element. It also keeps the open WriteBatch and its result, plus per-type done tallies
 * and failed and retryable totals. invokeSuspend records the resumed value, flags the resume in
 * the top bit of label and calls fullSync again with null for its ordinary argument.
 */
package app.sync;

import com.google.firebase.firestore.WriteBatch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FullSyncContinuation extends ContinuationImpl {
    public Object batchResult;
    public WriteBatch batch;
    public Object customer;
    public Map customerMap;
    public List customers;
    public int customersDone;
    public Iterator iterator;
    public Object ledgerEntry;
    public Object movement;
    public Object product;
    public Map productMap;
    public List products;
    public int productsDone;
    public Object result;
    public Object sale;
    public Map saleMap;
    public List sales;
    public int salesDone;
    public Object settings;
    public Object snapshot;
    public kotlin.coroutines.jvm.internal.SuspendLambda step;
    public String shopId;
    public List stockMovements;
    public int movementsDone;
    /**
     * These totals live on the continuation so their running values survive each time fullSync
     * returns to wait.
     */
    public int failedCount;
    public int retryableCount;
    public List pending;
    public Object current;
    public SyncManager source;
    public int label;
    public final SyncManager owner;

    public FullSyncContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fullSync(null, this);
    }
}
