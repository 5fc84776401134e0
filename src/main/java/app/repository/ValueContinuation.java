/*
 * Holds the suspended state of ExpenseService.recordExpense. On resume it stores the incoming
 * value, marks stateLabel with the sign bit and calls recordExpense again.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValueContinuation extends ContinuationImpl {
    public Object value;
    public String name;
    public String code;
    public double amount;
    public Object result;
    public String label;
    public int stateLabel;
    public final ExpenseService owner;

    public ValueContinuation(ExpenseService expenseService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = expenseService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner.recordExpense(0.0, null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
