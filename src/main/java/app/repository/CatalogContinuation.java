/*
 * Resumes CategoryRepository.updateCategory: invokeSuspend stores the incoming result, marks the
 * label, and calls updateCategory again with placeholder arguments and this object as its
 * continuation.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CatalogContinuation extends ContinuationImpl {
    // State saved across suspension points of CategoryRepository.updateCategory
    public CategoryRepository repository;
    public Object savedValue;
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public Object pendingValue;
    public String pendingText;
    public boolean flag;
    public Object result;
    public int label;
    public final CategoryRepository owner;

    public CatalogContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Sets the top bit of label while keeping the lower bits, so a label of 2 becomes
        // Integer.MIN_VALUE | 2.
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateCategory(null, null, null, null, null, false, this);
    }
}
