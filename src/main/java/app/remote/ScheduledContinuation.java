/*
 * Continuation for CategoryRepository.fetchCategories. invokeSuspend stores the resumed value in
 * result, sets label's sign bit and calls fetchCategories with null, 0L and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScheduledContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CategoryRepository this$0;

    public ScheduledContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchCategories(null, 0L, this);
    }
}
