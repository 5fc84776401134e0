/*
 * Holds the suspended state of CategoryRepository.restoreCategory. On resume it stores the value,
 * sets the sign bit of stateLabel and calls restoreCategory again.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CountContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public CategoryRepository owner;
    public final CategoryRepository owner2;
    public int stateLabel;

    public CountContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.restoreCategory(null, this);
    }
}
