/*
 * Resume state for SyncManager.saveCategory, holding previous, id, name and the CategoryEntity
 * across suspensions. invokeSuspend puts the resumed value in result and sets the top bit of label
 * so the call counts as a resume. It then calls saveCategory with two nulls and itself.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.CategoryEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategorySyncContinuation extends ContinuationImpl {
    public Object previous;
    public String id;
    public CategoryEntity category;
    public String name;
    public Object result;
    public int label;
    public final SyncManager owner;

    public CategorySyncContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.saveCategory(null, null, this);
    }
}
