/*
 * Suspend lambda that reacts to one event from the product list screen, picked by variant: variant
 * 0 takes a ProductAction and hands it, wrapped in a SwitchAction, to the fragment's
 * runWhenActivityReady, and variant 1 takes a String message and shows it as a short Toast. create
 * builds a fresh copy holding the event in payload, and invoke runs that copy once with Unit and
 * returns Unit, since nothing suspends.
 */
package app.stock;

import android.widget.Toast;

import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.pos.R;

import app.auth.SwitchAction;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class ProductListEventCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    /**
     * The event handed to create: a ProductAction for variant 0, a String for variant 1.
     */
    public Object payload;
    public final ProductListFragment fragment;

    public ProductListEventCoroutine(ProductListFragment fragment, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                ProductListEventCoroutine actionCoroutine = new ProductListEventCoroutine(this.fragment, continuation, 0);
                actionCoroutine.payload = value;
                return actionCoroutine;
            default:
                ProductListEventCoroutine messageCoroutine = new ProductListEventCoroutine(this.fragment, continuation, 1);
                messageCoroutine.payload = value;
                return messageCoroutine;
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        switch (this.variant) {
            case 0:
                // A value of the wrong type for the variant fails this cast with
                // ClassCastException.
                ProductListEventCoroutine actionCoroutine = (ProductListEventCoroutine) create((ProductAction) value, (Continuation) continuation);
                Unit actionUnit = Unit.INSTANCE;
                actionCoroutine.invokeSuspend(actionUnit);
                return actionUnit;
            default:
                ProductListEventCoroutine messageCoroutine = (ProductListEventCoroutine) create((String) value, (Continuation) continuation);
                Unit messageUnit = Unit.INSTANCE;
                messageCoroutine.invokeSuspend(messageUnit);
                return messageUnit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ProductListFragment productListFragment = this.fragment;
        switch (this.variant) {
            case 0:
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ProductAction productAction = (ProductAction) this.payload;
                // SwitchAction receives 8, the fragment and the action; the action is not run here
                // but passed to runWhenActivityReady.
                productListFragment.runWithVerification(new SwitchAction(8, productListFragment, productAction));
                return unit;

            default:
                CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                String str = (String) this.payload;
                // Each known key is first matched by hash code and then confirmed with equals, so
                // a string that shares a hash with a key but differs in text falls through to the
                // generic toast below.
                int hashCode = str.hashCode();
                if (hashCode != -1360910675) {
                    if (hashCode != -1015150748) {
                        // Three reserved keys map to fixed messages, the deleted notice from a
                        // string resource and the two label-printing texts inline, and each
                        // returns right after its toast.
                        if (hashCode == 931033737 && str.equals("__product_deleted__")) {
                            // Toast length 0 is LENGTH_SHORT.
                            Toast.makeText(productListFragment.requireContext(), R.string.product_deleted, 0).show();
                            return unit;
                        }
                    } else if (str.equals("__batch_labels__")) {
                        Toast.makeText(productListFragment.requireContext(), "Batch label print started.", 0).show();
                        return unit;
                    }
                } else if (str.equals("__select_products_for_labels__")) {
                    Toast.makeText(productListFragment.requireContext(), "Select products first to print labels.", 0).show();
                    return unit;
                }
                // Any other message is shown verbatim unless it is blank.
                if (!StringsKt.isBlank(str)) {
                    Toast.makeText(productListFragment.requireContext(), str, 0).show();
                }
                return unit;
        }
    }
}
