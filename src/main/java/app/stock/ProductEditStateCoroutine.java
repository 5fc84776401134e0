/*
 * Combines three values into one object through the four-argument a, whose last argument is the
 * continuation. Variant 0 builds a ProductEditResult from an ErrorEvent, a Boolean and
 * ProductEditOptions. Variant 1 wraps two Sets and a Boolean in zd.n_2. Each call makes a fresh
 * instance with arity 4 and runs invokeSuspend at once.
 */
package app.stock;

import java.util.Set;

public final class ProductEditStateCoroutine extends fe.i_2 implements ne.r {
    /**
     * flag, first and second hold the inputs of a single call, because each instance serves one
     * combination.
     */
    public boolean flag;
    public Object first;
    public Object second;
    public final int variant;

    public ProductEditStateCoroutine(int i, de.c_2 continuation, int i2) {
        super(i, continuation);
        this.variant = i2;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.variant) {
            case 0:
                ProductEditStateCoroutine productEditStateCoroutine = new ProductEditStateCoroutine(4, (de.c_2) obj4, 0);
                productEditStateCoroutine.first = (ErrorEvent) obj;
                productEditStateCoroutine.flag = ((Boolean) obj2).booleanValue();
                productEditStateCoroutine.second = (ProductEditOptions) obj3;
                return productEditStateCoroutine.invokeSuspend(zd.x_2.a);
            default:
                ProductEditStateCoroutine productEditStateCoroutine2 = new ProductEditStateCoroutine(4, (de.c_2) obj4, 1);
                productEditStateCoroutine2.first = (Set) obj;
                productEditStateCoroutine2.second = (Set) obj2;
                productEditStateCoroutine2.flag = ((Boolean) obj3).booleanValue();
                return productEditStateCoroutine2.invokeSuspend(zd.x_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                return new ProductEditResult((ErrorEvent) this.first, this.flag, (ProductEditOptions) this.second);
            default:
                ee.a_2 coroutineSingletons2 = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                return new zd.n_2((Set) this.first, (Set) this.second, this.flag);
        }
    }
}
