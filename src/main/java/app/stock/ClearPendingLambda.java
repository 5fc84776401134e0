/*
 * A no-argument callback of the product form's spotlight tour that forgets the fragment's tour
 * overlay, by variant. Variant 0 (tour completed) only clears it. Any other variant (tour skipped)
 * first resets the onboarding walkthrough and then clears it, so both paths end with the overlay
 * null unless the reset throws.
 */
package app.stock;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClearPendingLambda implements Function0<Unit> {
    public final int variant;
    public final ProductEditFragment fragment;

    public ClearPendingLambda(ProductEditFragment productEditFragment, int i) {
        this.variant = i;
        this.fragment = productEditFragment;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        ProductEditFragment productEditFragment = this.fragment;
        switch (this.variant) {
            case 0:
                productEditFragment.setCoachMarkOverlay(null);
                return unit;
            default:
                productEditFragment.getOnboardingPreferences().reset();
                productEditFragment.setCoachMarkOverlay(null);
                return unit;
        }
    }
}
