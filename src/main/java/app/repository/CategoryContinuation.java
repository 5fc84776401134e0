/*
 * Resumption frame for CategoryRepository.removeCategoryIfUnused. Besides result and label it has
 * fields for a repository, a shop id and a category id, and on resume it passes itself back into
 * that method.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CategoryContinuation extends ContinuationImpl {
    public CategoryRepository category;
    public String shopId;
    public String categoryId;
    public Object result;
    public final CategoryRepository categoryRepository;
    public int label;

    public CategoryContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.categoryRepository = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.categoryRepository.removeCategoryIfUnused(null, this);
    }
}
