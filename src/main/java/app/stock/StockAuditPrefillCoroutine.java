/*
 * Two single-step coroutine bodies for the stock audit fragment, each taking a String. Variant 0
 * shows the string as a short toast. Variant 1 treats it as a barcode and navigates from the stock
 * audit screen to the product edit screen, carrying it under the prefill_barcode key. create makes
 * a fresh instance holding the string in input, and invoke runs it at once.
 */
package app.stock;

import android.widget.Toast;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import com.oblelin.datafleepos.ui.products.StockAuditFragment;
import com.oblelin.pos.R;

public final class StockAuditPrefillCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object input;
    public final int variant;
    public final StockAuditFragment fragment;

    public StockAuditPrefillCoroutine(StockAuditFragment stockAuditFragment, Continuation<Object> continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.fragment = stockAuditFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Every variant other than 0 is created as 1, so any unknown value takes the navigation
        // path.
        switch (this.variant) {
            case 0:
                StockAuditPrefillCoroutine stockAuditPrefillCoroutine = new StockAuditPrefillCoroutine(this.fragment, (Continuation<Object>) continuation, 0);
                stockAuditPrefillCoroutine.input = obj;
                return stockAuditPrefillCoroutine;
            default:
                StockAuditPrefillCoroutine stockAuditPrefillCoroutine2 = new StockAuditPrefillCoroutine(this.fragment, (Continuation<Object>) continuation, 1);
                stockAuditPrefillCoroutine2.input = obj;
                return stockAuditPrefillCoroutine2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ((StockAuditPrefillCoroutine) create((String) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((StockAuditPrefillCoroutine) create((String) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                // requireContext throws when the fragment is detached, so this body must run while
                // the fragment is attached. The 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.fragment.requireContext(), (String) this.input, 0).show();
                return Unit.INSTANCE;
            default:
                Object coroutineSingletons2 = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                Pair[] pairs = new Pair[1];
                String barcode = (String) this.input;
                NavController navController = NavHostFragment.findNavController(this.fragment);
                // prefill_barcode is the only argument sent with the action id, so renaming the
                // key changes what the destination receives.
                pairs[0] = new Pair("prefill_barcode", barcode);
                navController.navigate(R.id.action_stockAuditFragment_to_productEditFragment, BundleKt.bundleOf(pairs), null);
                return Unit.INSTANCE;
        }
    }
}
