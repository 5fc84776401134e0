/*
 * Combines three values into one object through the four-argument invoke, whose last argument is the
 * continuation. Variant 0 builds a ProductEditResult from an ErrorEvent, a Boolean and
 * ProductEditOptions. Variant 1 wraps two Sets and a Boolean in Triple. Each call makes a fresh
 * instance with arity 4 and runs invokeSuspend at once.
 */
package app.stock;

import java.util.Set;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

public final class ProductEditStateCoroutine extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    /**
     * flag, first and second hold the inputs of a single call, because each instance serves one
     * combination.
     */
    public boolean flag;
    public Object first;
    public Object second;
    public final int variant;

    public ProductEditStateCoroutine(int i, Continuation continuation, int i2) {
        super(i, continuation);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.variant) {
            case 0:
                ProductEditStateCoroutine productEditStateCoroutine = new ProductEditStateCoroutine(4, (Continuation) obj4, 0);
                productEditStateCoroutine.first = (ErrorEvent) obj;
                productEditStateCoroutine.flag = ((Boolean) obj2).booleanValue();
                productEditStateCoroutine.second = (ProductEditOptions) obj3;
                return productEditStateCoroutine.invokeSuspend(Unit.INSTANCE);
            default:
                ProductEditStateCoroutine productEditStateCoroutine2 = new ProductEditStateCoroutine(4, (Continuation) obj4, 1);
                productEditStateCoroutine2.first = (Set) obj;
                productEditStateCoroutine2.second = (Set) obj2;
                productEditStateCoroutine2.flag = ((Boolean) obj3).booleanValue();
                return productEditStateCoroutine2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return new ProductEditResult((ErrorEvent) this.first, this.flag, (ProductEditOptions) this.second);
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return new Triple((Set) this.first, (Set) this.second, this.flag);
        }
    }
}
