/*
 * Holds state for MultiStageCollector.emit. invokeSuspend stores the value it resumes with in
 * result and sets the top bit of downstream. It then calls emit again with null and this object.
 */
package app.orders;

import com.oblelin.datafleepos.data.local.entity.SaleEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.license.MultiStageCollector;

public final class OrdersCollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MultiStageCollector collectSubsetIf;
    public kotlinx.coroutines.flow.FlowCollector flowCollector;
    public SaleEntity collector;
    public Iterator collectionSource;
    public Object result;
    public final MultiStageCollector collectSelectEmptyPanel;
    public Collection collectorValue;
    public List continuation;
    public Collection extendedPanelIfPresent;
    public Map contextForDistributed;
    public int downstream;

    public OrdersCollectContinuation(MultiStageCollector multiStageCollector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.collectSelectEmptyPanel = multiStageCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and keeps the lower bits; after
        // repeated resumes the bit stays set.
        this.downstream |= Integer.MIN_VALUE;
        return this.collectSelectEmptyPanel.emit(null, this);
    }
}
