/*
 * A flow whose shape is fixed by the constructor used. Kind 0 wraps the downstream collector in a
 * MultiStageCollector that also receives the repository and the string, and then collects the
 * upstream flow into it. Kind 1 collects FlowKt.combine of both flows, in that order, and the
 * suspend function. Both return the suspension marker as it is and Unit otherwise.
 */
package app.license;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

public final class CombinedFlow implements Flow {
    public final int kindOfJson;
    public final Flow flowa;
    /**
     * Holds the LicenseRepository in kind 0 and a Flow in kind 1, hence Object. function likewise
     * holds a String or a SuspendLambda, both of which are Serializable.
     */
    public final Object flowb;
    public final Serializable function;

    public CombinedFlow(Flow flowa, LicenseRepository flowb, String function) {
        this.kindOfJson = 0;
        this.flowa = flowa;
        this.flowb = flowb;
        this.function = function;
    }

    public CombinedFlow(Flow flowa, Flow flowb, Function3 function3) {
        this.kindOfJson = 1;
        this.flowa = flowa;
        this.flowb = flowb;
        // Only a Function3 that is also a SuspendLambda is accepted; any other throws
        // ClassCastException here.
        this.function = (SuspendLambda) function3;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (kindOfJson) {
            case 0: {
                MultiStageCollector bridge = new MultiStageCollector(collector,
                        (LicenseRepository) this.flowb,
                        (String) this.function);
                Object collected = this.flowa.collect(bridge, continuation);
                return collected == CoroutineSingletons.COROUTINE_SUSPENDED ? collected : Unit.INSTANCE;
            }

            default: {
                Object combined = FlowKt.combine(this.flowa, (Flow) this.flowb, (Function3) (SuspendLambda) this.function).collect(collector, continuation);
                return combined == CoroutineSingletons.COROUTINE_SUSPENDED ? combined : Unit.INSTANCE;
            }
        }
    }
}
