/*
 * Holds the suspended state of FilteredCollector.emit: the value it resumed with, its label and
 * the downstream collector it kept, so emit can continue from where it stopped.
 */
package db;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitContinuation extends ContinuationImpl
{
    public final FilteredCollector owner;
    public Object result;
    public int labelState;
    public FlowCollector collector;

    public EmitContinuation(FilteredCollector owner, Continuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        // The sign bit flags the label as a resume; emit is then re-entered with null as the value
        // and this object as its continuation.
        this.labelState |= Integer.MIN_VALUE;
        return owner.emit((Object) null, this);
    }

}
