/*
 * Resume frame for CustomerManager.findCustomerByPhone. It keeps the repository reference
 * and a customerId across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerRemoveContinuation extends ContinuationImpl {
    public CustomerManager customerListRepository;
    public String customerId;

    public int label;
    public Object result;
    public final CustomerManager outer;

    public CustomerRemoveContinuation(CustomerManager outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Calls findCustomerByPhone with this frame so that it resumes rather than restarts.
        return this.outer.findCustomerByPhone(null, this);
    }
}
