/*
 * Shows or hides the category panel through PosFragment.setCategoryPanelVisibility, passing its
 * two layouts and its view unchanged. Variant 0 passes true and any other variant passes false, so
 * two instances can act as the open and close buttons.
 */
package app.pos.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.oblelin.datafleepos.ui.pos.PosFragment;

public final class SectionToggleClickListener implements View.OnClickListener {
    public final int variant;
    public final LinearLayout second;
    public final LinearLayout third;
    public final View first;

    public SectionToggleClickListener(LinearLayout linearLayout, LinearLayout linearLayout2, View view, int i) {
        this.variant = i;
        this.second = linearLayout;
        this.third = linearLayout2;
        this.first = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The field names do not follow the argument order: the constructor's first layout goes
        // into second and its view into first, and the helper receives them in that same
        // constructor order.
        switch (this.variant) {
            case 0:
                LinearLayout linearLayout = this.second;
                LinearLayout linearLayout2 = this.third;
                View view2 = this.first;
                PosFragment.applyCategoryPin(linearLayout, linearLayout2, view2, true);
                break;
            default:
                LinearLayout linearLayout3 = this.second;
                LinearLayout linearLayout4 = this.third;
                View view3 = this.first;
                PosFragment.applyCategoryPin(linearLayout3, linearLayout4, view3, false);
                break;
        }
    }
}
