/*
 * Click handler for a CategoryManagementSheet. Variant 0 dismisses the sheet, and any other
 * variant calls openEditor with a null argument. The choice is fixed in the constructor, so each
 * instance serves one button.
 */
package app.pos.ui;

import android.view.View;

public final class PaymentMethodClickListener2 implements View.OnClickListener {
    public final int variant;
    public final CategoryManagementSheet target;

    public PaymentMethodClickListener2(CategoryManagementSheet categoryManagementSheet, int i) {
        this.variant = i;
        this.target = categoryManagementSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.target.dismissSheet();
                break;
            default:
                this.target.openEditor(null);
                break;
        }
    }
}
