/*
 * Resume state for SyncManager.saveProduct, keeping id, name, the ProductEntity and a source
 * manager across suspensions. On resume the value goes into result and label gains its top bit,
 * for example 2 becomes -2147483646. saveProduct is then re-entered with two null arguments.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProductSyncContinuation extends ContinuationImpl {
    public String id;
    public String name;
    public ProductEntity product;
    public SyncManager source;
    public Object result;
    public int label;
    public final SyncManager owner;

    public ProductSyncContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.saveProduct(null, null, this);
    }
}
