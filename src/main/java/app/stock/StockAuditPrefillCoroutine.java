/*
 * Two single-step coroutine bodies for the stock audit fragment, each taking a String. Variant 0
 * shows the string as a short toast. Variant 1 treats it as a barcode and navigates from the stock
 * audit screen to the product edit screen, carrying it under the prefill_barcode key. create makes
 * a fresh instance holding the string in input, and invoke runs it at once.
 */
package app.stock;

import android.widget.Toast;

import com.oblelin.datafleepos.ui.products.StockAuditFragment;
import com.oblelin.pos.R;

public final class StockAuditPrefillCoroutine extends fe.i_2 implements ne.p_2 {
    public Object input;
    public final int variant;
    public final StockAuditFragment fragment;

    public StockAuditPrefillCoroutine(StockAuditFragment stockAuditFragment, de.c_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.fragment = stockAuditFragment;
    }

    @Override
    public final de.c_2 create(Object obj, de.c_2 continuation) {
        // Every variant other than 0 is created as 1, so any unknown value takes the navigation
        // path.
        switch (this.variant) {
            case 0:
                StockAuditPrefillCoroutine stockAuditPrefillCoroutine = new StockAuditPrefillCoroutine(this.fragment, continuation, 0);
                stockAuditPrefillCoroutine.input = obj;
                return stockAuditPrefillCoroutine;
            default:
                StockAuditPrefillCoroutine stockAuditPrefillCoroutine2 = new StockAuditPrefillCoroutine(this.fragment, continuation, 1);
                stockAuditPrefillCoroutine2.input = obj;
                return stockAuditPrefillCoroutine2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ((StockAuditPrefillCoroutine) create((String) obj, (de.c_2) obj2)).invokeSuspend(zd.x_2.a);
            default:
                return ((StockAuditPrefillCoroutine) create((String) obj, (de.c_2) obj2)).invokeSuspend(zd.x_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                // requireContext throws when the fragment is detached, so this body must run while
                // the fragment is attached. The 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.fragment.requireContext(), (String) this.input, 0).show();
                return zd.x_2.a;
            default:
                ee.a_2 coroutineSingletons2 = ee.a_2.COROUTINE_SUSPENDED;
                sb.b_2.t(obj);
                zd.i_2[] pairs = new zd.i_2[1];
                String barcode = (String) this.input;
                z1.w_2 navController = q9.c_2.A(this.fragment);
                // prefill_barcode is the only argument sent with the action id, so renaming the
                // key changes what the destination receives.
                pairs[0] = new zd.i_2("prefill_barcode", barcode);
                navController.d(R.id.action_stockAuditFragment_to_productEditFragment, bc.d0_2.h(pairs), null);
                return zd.x_2.a;
        }
    }
}
