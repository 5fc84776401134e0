/*
 * Holds the suspended state of CustomerManager.recordPayment across its suspension points. On
 * resume it stores the incoming value and calls recordPayment again with this continuation.
 */
package app.repository;

import java.io.Serializable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SummaryContinuation extends ContinuationImpl {
    public String name;
    public Object value;
    public String code;
    public double amount;
    public long timestamp;
    public Object result;
    public Serializable payload;
    public String label;
    public int stateLabel;
    public final CustomerManager owner;

    public SummaryContinuation(CustomerManager customerManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = customerManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        // Whatever recordPayment returns goes back unchanged, including the suspended marker.
        return this.owner.recordPayment(0.0, null, null, null, this);
    }
}
