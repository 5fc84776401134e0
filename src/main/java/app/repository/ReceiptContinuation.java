/*
 * Holds the suspended state of CategoryRepository.createCategory, keeping several strings between
 * steps. On resume the incoming value goes into result2, the label is sign-marked and
 * createCategory is called again.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiptContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public String code;
    public String tag;
    public String label;
    public String note;
    public Object result2;
    public CategoryRepository owner;
    public final CategoryRepository owner2;
    public int stateLabel;

    public ReceiptContinuation(CategoryRepository categoryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = categoryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result2 = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.createCategory(null, null, null, null, this);
    }
}
