/*
 * Holds the suspended state of ExpenseService.deleteExpense. On resume it records the incoming
 * value and sign-marks stateLabel before calling deleteExpense with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public ExpenseService owner;
    public Object result;
    public String name;
    public final ExpenseService owner2;
    public int stateLabel;

    public SyncContinuation(ExpenseService expenseService, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = expenseService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.deleteExpense(null, this);
    }
}
