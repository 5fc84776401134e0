/*
 * Resumption frame for CategoryRepository.reorderCategories, holding a repository and a List of
 * category ids. Resuming re-invokes reorderCategories with a null list and this frame and returns
 * its value.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class CategoryIdsContinuation extends ContinuationImpl {
    public CategoryRepository repository;
    public List categoryIds;
    public Object result;
    public final CategoryRepository categoryRepository;
    public int label;

    public CategoryIdsContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.categoryRepository = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.categoryRepository.reorderCategories(null, this);
    }
}
