/*
 * Holds the suspended state of CustomerManager.addCustomer across its suspension points. On resume
 * it stores the value and calls addCustomer again with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TotalsContinuation extends ContinuationImpl {
    public CustomerManager owner;
    public Object value;
    public String name;
    public String code;
    public Object payload;
    public long amount;
    public Object result;
    public int stateLabel;
    public final CustomerManager owner2;

    public TotalsContinuation(CustomerManager customerManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = customerManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.addCustomer(null, null, null, null, this);
    }
}
