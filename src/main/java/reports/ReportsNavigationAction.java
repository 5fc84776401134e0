/*
 * No-argument action chosen by kind. Kind 0 targets the reports-to-daily-sales action and any
 * other kind targets the reports-to-top-products action, both through the fragment's NavController.
 */
package reports;

import androidx.navigation.fragment.NavHostFragment;
import com.oblelin.datafleepos.ui.reports.ReportsFragment;
import com.oblelin.pos.R;

public final class ReportsNavigationAction implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final ReportsFragment fragment;

    public ReportsNavigationAction(ReportsFragment reportsFragment, int i) {
        this.kind = i;
        this.fragment = reportsFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // A Throwable is caught and passed to createFailure, and Unit is returned whether
                // or not the call fails.
                try {
                    NavHostFragment.findNavController(this.fragment).navigate(R.id.action_reportsFragment_to_dailySalesFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return kotlin.Unit.INSTANCE;
            default:
                try {
                    NavHostFragment.findNavController(this.fragment).navigate(R.id.action_reportsFragment_to_topProductsFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
