/*
 * Suspension frame for ProductRepository.applyStockUpdates. It holds the repository, a Map of
 * values and a payload across suspension points.
 */
package app.repository;

import java.io.Serializable;
import java.util.Map;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapSaveContinuation extends ContinuationImpl {
    public ProductRepository productRepository;
    public Map values;
    public Serializable payload;

    public int label;
    public Object result;
    public final ProductRepository outer;

    public MapSaveContinuation(ProductRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-entering applyStockUpdates with this frame lets it pick up where it stopped.
        return this.outer.applyStockUpdates((java.util.ArrayList<String>) null, null, this);
    }
}
