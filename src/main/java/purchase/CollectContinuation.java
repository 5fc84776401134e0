/*
 * Keeps the suspended state of ProfileFlow.emit, the resumed value and its label, so the emit can
 * continue after suspending.
 */
package purchase;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl
{
    public final ProfileFlow collector;
    public Object result;
    public int labelState;

    public CollectContinuation(ProfileFlow collector, Continuation completion)
    {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        this.result = result;
        this.labelState |= Integer.MIN_VALUE;
        // The sign bit flags a resume, and emit is re-entered with null as the value and this
        // object as its continuation.
        return collector.emit((Object) null, this);
    }

}
