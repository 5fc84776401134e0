/*
 * Wraps a source flow so that each collection passes through a ProfileFlow stage placed in front
 * of the downstream collector; kind only picks the number given to that stage. Collecting forwards
 * to the source. The result is either the suspension marker, passed up so the caller suspends, or
 * Unit once the source completes.
 */
package app.license;

import app.checkout.ProfileFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {
    /**
     * Picks the ProfileFlow argument: 0→1, 1→3, 2→4, 3→6, 4→7, 5→12, 6→16, and any other value→18.
     */
    public final int kind;
    public final Flow source;

    public MappedFlow(Flow source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (kind) {
            case 0: {
                // Each collect builds its own stage object around the given collector.
                ProfileFlow stage = new ProfileFlow(collector, 1);
                Object result = source.collect(stage, continuation);
                // Any result other than the suspension marker is replaced with Unit, so callers
                // never see the source's own return value.
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 1: {
                ProfileFlow stage = new ProfileFlow(collector, 3);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 2: {
                ProfileFlow stage = new ProfileFlow(collector, 4);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 3: {
                ProfileFlow stage = new ProfileFlow(collector, 6);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 4: {
                ProfileFlow stage = new ProfileFlow(collector, 7);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 5: {
                ProfileFlow stage = new ProfileFlow(collector, 12);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            case 6: {
                ProfileFlow stage = new ProfileFlow(collector, 16);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }

            // Out-of-range kinds such as 7 or -1 land here and use 18 rather than failing.
            default: {
                ProfileFlow stage = new ProfileFlow(collector, 18);
                Object result = source.collect(stage, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }
        }
    }
}
