/*
 * Collects a SourceFlow through a ProfileFlow wrapped around the downstream collector. The kind
 * code picks the ProfileFlow code: 15 for kind 0, 17 for any other kind. The source is collected
 * only when this flow is collected.
 */
package purchase;

import app.checkout.ProfileFlow;
import app.flow.SourceFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow
{
    public final int kind;
    public final SourceFlow source;

    public MappedFlow(SourceFlow source, int kind)
    {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation)
    {
        if ((this.kind) == (0))
        {
            // A new ProfileFlow is built for each collect, so separate collectors never share a
            // wrapper.
            ProfileFlow mapped = new ProfileFlow(collector, 15);
            Object outcome = source.collect(mapped, continuation);
            // A suspension marker is returned unchanged so the caller suspends; a completed
            // collection is reported as Unit.
            return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
        } else
        {
            ProfileFlow mapped = new ProfileFlow(collector, 17);
            Object outcome = source.collect(mapped, continuation);
            return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
        }
    }
}
