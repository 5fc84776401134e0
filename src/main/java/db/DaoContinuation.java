/*
 * Stores the resumed value, the label and a saved PaymentType for PaymentType.execute, so that
 * call can pick up where it left off after suspending.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DaoContinuation extends ContinuationImpl
{
    public final PaymentType owner;
    public Object result;
    public int labelState;
    public PaymentType dao;
    public DaoContinuation(PaymentType owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // The sign bit marks the label as a resume before execute is re-entered with this object.
        this.labelState |= Integer.MIN_VALUE;
        return owner.execute(this);
    }

}
