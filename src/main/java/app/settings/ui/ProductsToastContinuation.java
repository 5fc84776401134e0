/*
 * Coroutine bodies for the products data screen, selected by kind. Kind 0 takes a ShowMessage and
 * toasts its text. Kind 1 takes a kotlinx.coroutines.CoroutineScope and passes it to launch together with a new
 * ProductsDataCoroutine for the fragment. invoke runs create to get a fresh instance of the same
 * kind holding the argument in L$0, then runs invokeSuspend on it.
 */
package app.settings.ui;

import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.ProductsDataFragment;

public final class ProductsToastContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object L$0;
    public final int kind;
    public final ProductsDataFragment this$0;

    public ProductsToastContinuation(ProductsDataFragment productsDataFragment, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.this$0 = productsDataFragment;
    }

    /**
     * The new instance shares only the fragment and kind with this one. L$0 is set per call, so
     * separate runs never see each other's argument.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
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
                ProductsToastContinuation productsToastContinuation = (ProductsToastContinuation) create((ShowMessage) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                productsToastContinuation.invokeSuspend(unit);
                return unit;
            default:
                // A wrong argument type fails on this cast with ClassCastException before
                // invokeSuspend runs. The value invokeSuspend returns is dropped in favour of
                // unit.
                ProductsToastContinuation productsToastContinuation2 = (ProductsToastContinuation) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                productsToastContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                ShowMessage showMessage = (ShowMessage) this.L$0;
                // The cast above already rejects other types, so only a null L$0 reaches this
                // throw of a new NoWhenBranchMatchedException, and no toast is shown then.
                if (!(showMessage instanceof ShowMessage)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                Toast.makeText(this.this$0.requireContext(), showMessage.getMessage(), 0).show();
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                // The navigation toasts are collected for this fragment on the CoroutineScope
                // given to invoke.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) this.L$0, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> ProductsDataCoroutineKt.collectNavigationToasts(this.this$0, continuation));
                return kotlin.Unit.INSTANCE;
        }
    }
}
