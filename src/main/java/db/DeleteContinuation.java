/*
 * Keeps the suspended state of DatabaseHandle.endTransaction, including the flag, panel and handle
 * values held across suspension.
 */
package db;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteContinuation extends ContinuationImpl
{
    public final DatabaseHandle owner;
    public boolean panel;
    public CartPanel handle;
    public DatabaseHandle result;
    public Object labelState;
    public int label;

    public DeleteContinuation(DatabaseHandle owner, ContinuationImpl completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        // In this class the resumed value goes into the field named labelState, and label is the
        // counter that gets the sign bit.
        this.labelState = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters endTransaction with false and this continuation once the resume is flagged.
        return owner.endTransaction(false, this);
    }

}
