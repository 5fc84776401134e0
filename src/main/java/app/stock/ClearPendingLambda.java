/*
 * A no-argument callback that clears ProductEditFragment.pendingAction, by variant. Variant 0 only
 * clears it. Any other variant first passes getActionTarget to f5.c_2.l and then clears it, so
 * both paths end with pendingAction null unless that call throws.
 */
package app.stock;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

public final class ClearPendingLambda implements ne.a_2 {
    public final int variant;
    public final ProductEditFragment fragment;

    public ClearPendingLambda(ProductEditFragment productEditFragment, int i) {
        this.variant = i;
        this.fragment = productEditFragment;
    }

    @Override
    public final Object invoke() {
        zd.x_2 unit = zd.x_2.a;
        ProductEditFragment productEditFragment = this.fragment;
        switch (this.variant) {
            case 0:
                productEditFragment.pendingAction = null;
                return unit;
            default:
                f5.c_2.l(productEditFragment.getActionTarget());
                productEditFragment.pendingAction = null;
                return unit;
        }
    }
}
