/*
 * No-argument action chosen by kind. Kind 0 targets the reports-to-daily-sales action and any
 * other kind targets the reports-to-top-products action, both through q9.c_2.A on the fragment.
 */
package reports;

import com.oblelin.datafleepos.ui.reports.ReportsFragment;
import com.oblelin.pos.R;

public final class ReportsNavigationAction implements ne.a_2 {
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
                // A Throwable is caught and passed to sb.b_2.i, and zd.x_2.a is returned whether
                // or not the call fails.
                try {
                    q9.c_2.A(this.fragment).d(R.id.action_reportsFragment_to_dailySalesFragment, null, null);
                } catch (Throwable e) {
                    sb.b_2.i(e);
                }
                return zd.x_2.a;
            default:
                try {
                    q9.c_2.A(this.fragment).d(R.id.action_reportsFragment_to_topProductsFragment, null, null);
                } catch (Throwable e) {
                    sb.b_2.i(e);
                }
                return zd.x_2.a;
        }
    }
}
