/*
 * Holds the suspended state of ProductViewModel.findAvailableName between resumptions, and its
 * saved fields are left to that method. On resume, invokeSuspend stores the incoming value, flags
 * label, and calls findAvailableName again with null and this object.
 */
package app.stock;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProductImageContinuation extends ContinuationImpl {
    public ProductViewModel savedViewModel;
    public String savedName;
    public String savedCandidate;
    public int savedIndex;
    public Object result;
    public int label;
    public final ProductViewModel viewModel;

    public ProductImageContinuation(ProductViewModel productViewModel, Continuation continuation) {
        super(continuation);
        this.viewModel = productViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.findAvailableName(null, this);
    }
}
