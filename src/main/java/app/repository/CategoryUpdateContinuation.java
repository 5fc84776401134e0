/*
 * Resumption frame for CategoryRepository.countProducts, with repository and categoryId fields.
 * invokeSuspend stores the resumed value, sets the sign bit of label and calls countProducts with
 * a null id and itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategoryUpdateContinuation extends ContinuationImpl {
    public CategoryRepository repository;
    public String categoryId;
    public Object result;
    public final CategoryRepository categoryRepository;
    public int label;

    public CategoryUpdateContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.categoryRepository = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.categoryRepository.countProducts(null, this);
    }
}
