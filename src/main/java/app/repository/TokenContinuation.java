/*
 * Holds the suspended state of CategoryRepository.deleteCategory. On resume it keeps the incoming
 * value in value and sign-marks stateLabel before calling deleteCategory with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl {
    public Object value;
    public String name;
    public final CategoryRepository owner2;
    public CategoryRepository owner;
    public int stateLabel;

    public TokenContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.deleteCategory(null, this);
    }
}
