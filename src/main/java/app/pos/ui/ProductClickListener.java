/*
 * Click handler for a product card holder: index 0 passes the holder's current product to
 * onCardClick, and any other index passes it to onDecrease.
 */
package app.pos.ui;

import android.view.View;

public final class ProductClickListener implements View.OnClickListener {

    public final int index;
    public final ProductCardViewHolder owner;

    public ProductClickListener(ProductCardViewHolder owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> {
                var product = this.owner.product;
                // The product is read at click time, and if it is null the click is ignored.
                if (product != null) {
                    this.owner.onCardClick.invoke(product);
                }
            }
            default -> {
                var product = this.owner.product;
                if (product != null) {
                    this.owner.onDecrease.invoke(product);
                }
            }
        }
    }
}
