/*
 * Resumption frame for CategoryRepository.getCategory, with repository and categoryId fields.
 * Resuming records the value in result, sets the sign bit of label and calls getCategory with a
 * null id and this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategoryDeleteContinuation extends ContinuationImpl {
    public CategoryRepository repository;
    public String categoryId;
    public Object result;
    public final CategoryRepository categoryRepository;
    public int label;

    public CategoryDeleteContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.categoryRepository = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.categoryRepository.getCategory(null, this);
    }
}
