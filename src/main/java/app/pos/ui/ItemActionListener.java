/*
 * Click handler for a cart item holder's buttons: index 0 calls onDecrease, 1 calls onIncrease and
 * any other index calls onRemove, each with the holder's current item.
 */
package app.pos.ui;

import android.view.View;

public final class ItemActionListener implements View.OnClickListener {

    public final int index;
    public final CartItemViewHolder owner;

    public ItemActionListener(CartItemViewHolder owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> {
                var item = this.owner.item;
                // owner.item is read at click time, so a null item makes the click do nothing.
                if (item != null) {
                    this.owner.onDecrease.invoke(item);
                }
            }
            case 1 -> {
                var item = this.owner.item;
                if (item != null) {
                    this.owner.onIncrease.invoke(item);
                }
            }
            default -> {
                var item = this.owner.item;
                if (item != null) {
                    this.owner.onRemove.invoke(item);
                }
            }
        }
    }
}
