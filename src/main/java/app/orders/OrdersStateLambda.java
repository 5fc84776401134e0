/*
 * Combines four values into one state object: an orders list, two booleans and a selection set. c
 * builds a fresh instance of the same variant and puts the inputs in L$0, Z$0, Z$1 and L$1, then
 * runs its invokeSuspend. That call packs the values in the same order into a Quadruple for
 * variant 0, or a SheetOrdersState for any other variant.
 */
package app.orders;

import java.util.List;
import java.util.Set;

public final class OrdersStateLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function5 {
    public boolean Z$0;
    public boolean Z$1;
    public List L$0;
    public Set L$1;
    /**
     * Chooses the output type: 0 gives a Quadruple, any other value a SheetOrdersState; c copies
     * it into every instance it builds.
     */
    public final int variant;

    public OrdersStateLambda(int i, kotlin.coroutines.Continuation continuation, int i2) {
        super(i, continuation);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        return c(obj, obj2, obj3, obj4, (kotlin.coroutines.Continuation) obj5);
    }

    public final Object c(Object obj, Object obj2, Object obj3, Object obj4, kotlin.coroutines.Continuation continuation) {
        int i = this.variant;
        List orders = (List) obj;
        boolean first = ((Boolean) obj2).booleanValue();
        boolean second = ((Boolean) obj3).booleanValue();
        Set selection = (Set) obj4;
        switch (i) {
            case 0:
                // Building a new instance for each call means c never writes this instance's own
                // fields.
                OrdersStateLambda ordersStateLambda = new OrdersStateLambda(5, continuation, 0);
                ordersStateLambda.L$0 = orders;
                ordersStateLambda.Z$0 = first;
                ordersStateLambda.Z$1 = second;
                ordersStateLambda.L$1 = selection;
                return ordersStateLambda.invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                OrdersStateLambda ordersStateLambda2 = new OrdersStateLambda(5, continuation, 1);
                ordersStateLambda2.L$0 = orders;
                ordersStateLambda2.Z$0 = first;
                ordersStateLambda2.Z$1 = second;
                ordersStateLambda2.L$1 = selection;
                return ordersStateLambda2.invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                kotlin.ResultKt.throwOnFailure(obj);
                return new Quadruple(this.L$0, this.Z$0, this.Z$1, this.L$1);
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                return new SheetOrdersState(this.L$0, this.Z$0, this.Z$1, this.L$1);
        }
    }
}
