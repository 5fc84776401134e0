/*
 * Click handler for a product row. Action 0 sends the bound product straight to the quick stock
 * callback. Any other action opens the overflow menu for that product. Both paths do nothing when
 * the holder has no product bound.
 */
package app.stock;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.pos.R;

public final class ProductOverflowClickListener implements View.OnClickListener {

    public final int action;
    public final ProductViewHolder holder;

    public ProductOverflowClickListener(ProductViewHolder productViewHolder, int i) {
        this.action = i;
        this.holder = productViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProductViewHolder productViewHolder = this.holder;
        switch (this.action) {
            case 0:
                ProductEntity productEntity = productViewHolder.getProduct();
                if (productEntity != null) {
                    productViewHolder.getOnQuickStock().invoke(productEntity);
                    break;
                }
                break;
            default:
                ProductEntity productEntity2 = productViewHolder.getProduct();
                if (productEntity2 != null) {
                    // The menu is built fresh on every click, so the toggle title reflects
                    // isActive at the moment of the click.
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.inflate(R.menu.menu_product_overflow);
                    // If the inflated menu has no toggle item, findItem gives null and the title
                    // is left as inflated.
                    MenuItem menuItemFindItem = popupMenu.getMenu().findItem(R.id.action_toggle_active);
                    // Active products are offered the mark inactive title, and inactive ones the
                    // mark active title.
                    if (productEntity2.isActive()) {
                        if (menuItemFindItem != null) {
                            menuItemFindItem.setTitle(view.getContext().getString(R.string.action_mark_inactive));
                        }
                    } else if (menuItemFindItem != null) {
                        menuItemFindItem.setTitle(view.getContext().getString(R.string.action_mark_active));
                    }
                    // Code 1 selects the overflow branch, which casts owner to ProductViewHolder
                    // and target to ProductEntity; the product captured here is used even if the
                    // holder is rebound before an item is picked.
                    popupMenu.setOnMenuItemClickListener(new ProductMenuItemClickListener(1, productViewHolder, productEntity2));
                    popupMenu.show();
                    break;
                }
                break;
        }
    }
}
