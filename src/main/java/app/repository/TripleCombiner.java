/*
 * Suspend lambda that takes three values plus a continuation and returns them packed in a Triple.
 * Kind 0 packs three Lists; any other kind packs an AdHocDiscount and two Doubles. invoke builds a
 * fresh instance with the same kind, stores the arguments in first, second and third, and runs
 * invokeSuspend at once. invokeSuspend passes the incoming result to ResultKt.throwOnFailure and
 * then returns the Triple without suspending.
 */
package app.repository;

import app.pos.ui.AdHocDiscount;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function4;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import java.util.List;
import kotlin.ResultKt;

public final class TripleCombiner extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public Object first;
    public Object second;
    public Object third;
    /**
     * Selects the variant: 0 for the list triple, any other value for the discount triple. invoke
     * copies it into each new instance, so both methods take the same branch.
     */
    public final int kind;

    public TripleCombiner(int i, Continuation continuation2, int i2) {
        super(i, continuation2);
        this.kind = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // The casts throw ClassCastException if the arguments don't match the types for this kind,
        // and the fourth argument must be the continuation.
        switch (this.kind) {
            case 0:
                TripleCombiner tripleCombiner = new TripleCombiner(4, (Continuation) obj4, 0);
                tripleCombiner.first = (List) obj;
                tripleCombiner.second = (List) obj2;
                tripleCombiner.third = (List) obj3;
                return tripleCombiner.invokeSuspend(Unit.INSTANCE);
            default:
                TripleCombiner tripleCombiner2 = new TripleCombiner(4, (Continuation) obj4, 1);
                tripleCombiner2.first = (AdHocDiscount) obj;
                tripleCombiner2.second = (Double) obj2;
                tripleCombiner2.third = (Double) obj3;
                return tripleCombiner2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                ResultKt.throwOnFailure(obj);
                return new Triple((List) this.first, (List) this.second, (List) this.third);
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return new Triple((AdHocDiscount) this.first, (Double) this.second, (Double) this.third);
        }
    }
}
