/*
 * Popup menu handler shared by two menus; the action code decides how owner and target are cast.
 * Code 0 serves the sort menu, with owner a ProductListFragment and target a RecyclerView, and
 * maps item ids 0, 1 and 2 to name ascending, quantity descending and quantity ascending sorting.
 * Any other code serves a product row's overflow menu, with owner a ProductViewHolder and target a
 * ProductEntity, and routes the product to one of the holder's callbacks according to the menu id.
 */
package app.stock;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.datafleepos.ui.products.ProductListFragment;
import com.oblelin.pos.R;

public final class ProductMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final int action;
    public final Object owner;
    public final Object target;

    /**
     * owner and target are untyped, so passing the wrong types for the code fails with a
     * ClassCastException only when an item is clicked.
     */
    public ProductMenuItemClickListener(int i, Object obj, Object obj2) {
        this.action = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.action) {
            case 0:
                int itemId = menuItem.getItemId();
                if (itemId != 0) {
                    if (itemId != 1) {
                        if (itemId == 2) {
                            ((ProductListFragment) this.owner).getViewModel().setSortOrder(ProductEditOptions.QUANTITY_ASC);
                        }
                    } else {
                        ((ProductListFragment) this.owner).getViewModel().setSortOrder(ProductEditOptions.QUANTITY_DESC);
                    }
                } else {
                    ((ProductListFragment) this.owner).getViewModel().setSortOrder(ProductEditOptions.NAME_ASC);
                }
                ((RecyclerView) this.target).scrollToPosition(0);
                // Every click is consumed on the sort path, even an id outside 0 to 2, which sets
                // no sort but still scrolls to the top.
                return true;
            default:
                int itemId2 = menuItem.getItemId();
                // Duplicate is routed to onEdit exactly like Edit, so the holder's callbacks
                // cannot tell the two apart.
                if (itemId2 == R.id.action_quick_stock_inward) {
                    ((ProductViewHolder) this.owner).getOnQuickStock().invoke((ProductEntity) this.target);
                } else if (itemId2 == R.id.action_edit) {
                    ((ProductViewHolder) this.owner).getOnEdit().invoke((ProductEntity) this.target);
                } else if (itemId2 == R.id.action_toggle_active) {
                    ((ProductViewHolder) this.owner).getOnToggleActive().invoke((ProductEntity) this.target);
                } else if (itemId2 == R.id.action_duplicate) {
                    ((ProductViewHolder) this.owner).getOnEdit().invoke((ProductEntity) this.target);
                } else if (itemId2 == R.id.action_print_label) {
                    ((ProductViewHolder) this.owner).getOnPrint().invoke((ProductEntity) this.target);
                } else if (itemId2 == R.id.action_delete) {
                    ((ProductViewHolder) this.owner).getOnDelete().invoke((ProductEntity) this.target);
                } else {
                    // Unknown ids return false, reporting the click as not handled.
                    return false;
                }
                return true;
        }
    }
}
