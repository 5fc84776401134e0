/*
 * Coroutine bodies for the products data screen, selected by kind. Kind 0 takes a ShowMessage and
 * toasts its text. Kind 1 takes a ze.b0_2 and passes it to d0_2.v together with a new
 * ProductsDataCoroutine for the fragment. invoke runs create to get a fresh instance of the same
 * kind holding the argument in L$0, then runs invokeSuspend on it.
 */
package app.settings.ui;

import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.ProductsDataFragment;

public final class ProductsToastContinuation extends fe.i_2 implements ne.p_2 {
    public Object L$0;
    public final int kind;
    public final ProductsDataFragment this$0;

    public ProductsToastContinuation(ProductsDataFragment productsDataFragment, de.c_2 continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.this$0 = productsDataFragment;
    }

    /**
     * The new instance shares only the fragment and kind with this one. L$0 is set per call, so
     * separate runs never see each other's argument.
     */
    @Override
    public final de.c_2 create(Object obj, de.c_2 continuation) {
        switch (this.kind) {
            case 0:
                ProductsToastContinuation productsToastContinuation = new ProductsToastContinuation(this.this$0, continuation, 0);
                productsToastContinuation.L$0 = obj;
                return productsToastContinuation;
            default:
                ProductsToastContinuation productsToastContinuation2 = new ProductsToastContinuation(this.this$0, continuation, 1);
                productsToastContinuation2.L$0 = obj;
                return productsToastContinuation2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ProductsToastContinuation productsToastContinuation = (ProductsToastContinuation) create((ShowMessage) obj, (de.c_2) obj2);
                zd.x_2 unit = zd.x_2.a;
                productsToastContinuation.invokeSuspend(unit);
                return unit;
            default:
                // A wrong argument type fails on this cast with ClassCastException before
                // invokeSuspend runs. The value invokeSuspend returns is dropped in favour of
                // unit.
                ProductsToastContinuation productsToastContinuation2 = (ProductsToastContinuation) create((ze.b0_2) obj, (de.c_2) obj2);
                zd.x_2 unit2 = zd.x_2.a;
                productsToastContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                ShowMessage showMessage = (ShowMessage) this.L$0;
                // The cast above already rejects other types, so only a null L$0 reaches this
                // throw of a new a3.c_2, and no toast is shown then.
                if (!(showMessage instanceof ShowMessage)) {
                    throw new a3.c_2(0);
                }
                Toast.makeText(this.this$0.requireContext(), showMessage.message, 0).show();
                return zd.x_2.a;
            default:
                ee.a_2 coroutineSingletons2 = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                // The ProductsDataCoroutine gets selector 0 and this fragment, and the ze.b0_2
                // given to invoke is the first argument of the call.
                ze.d0_2.v((ze.b0_2) this.L$0, null, null, new ProductsDataCoroutine(this.this$0, null, 0), 3);
                return zd.x_2.a;
        }
    }
}
