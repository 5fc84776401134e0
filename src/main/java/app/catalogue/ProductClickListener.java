/*
 * Forwards a click on a product row to one of two callbacks on the ProductViewHolder, passing the
 * product captured at construction. Action 0 calls onProductClick, and any other value calls
 * onProductAction. Both callbacks are read from the holder at click time, not at construction.
 */
package app.catalogue;

import android.view.View;

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity;

public final class ProductClickListener implements View.OnClickListener {
    public final int action;
    public final ProductViewHolder holder;
    public final MasterProductEntity product;

    public ProductClickListener(ProductViewHolder productViewHolder, MasterProductEntity masterProductEntity, int i) {
        this.action = i;
        this.holder = productViewHolder;
        this.product = masterProductEntity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.holder.getOnItemClick().invoke(this.product);
                return;
            default:
                this.holder.getOnAddClick().invoke(this.product);
                return;
        }
    }
}
