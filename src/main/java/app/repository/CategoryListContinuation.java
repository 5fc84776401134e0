/*
 * Resumption frame for CategoryRepository.autoSeedCategories. Its fields include an Iterator, a
 * current CategoryEntity, a category id and a long count alongside result and label.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.entity.CategoryEntity;

import java.util.Iterator;

public final class CategoryListContinuation extends ContinuationImpl {
    public CategoryRepository repository;
    public String shopId;
    public Iterator iterator;
    public Object result;
    public final CategoryRepository categoryRepository;
    public String categoryId;
    public CategoryEntity entity;
    public long count;
    public int label;

    public CategoryListContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.categoryRepository = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The method's return value comes back directly, so a suspended marker reaches the caller
        // unchanged.
        return this.categoryRepository.autoSeedCategories(null, this);
    }
}
