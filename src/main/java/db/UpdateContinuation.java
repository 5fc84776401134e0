/*
 * Keeps the suspended state of DatabaseHandle.transact: the resumed value, the label, a count, and
 * the values held across suspension.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class UpdateContinuation extends ContinuationImpl
{
    public final DatabaseHandle owner;
    public Serializable panel;
    public Object labelState;
    public int count;
    public int label;
    public Object result;

    public UpdateContinuation(DatabaseHandle owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resume, and transact is re-entered with null arguments, so it
        // relies on the state saved here.
        return owner.transact(null, null, this);
    }

}
