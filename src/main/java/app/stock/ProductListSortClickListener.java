/*
 * Click handler for the product list toolbar. Action 0 opens a sort popup whose item ids are
 * handled by ProductMenuItemClickListener. Any other action flips the view model's boolean filter
 * flag and then calls recyclerView.scrollToPosition(0). On the sort path that same call happens in the
 * menu listener after an item is chosen.
 */
package app.stock;

import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.datafleepos.ui.products.ProductListFragment;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProductListSortClickListener implements View.OnClickListener {

    public final int action;
    public final ProductListFragment fragment;
    public final RecyclerView recyclerView;

    public ProductListSortClickListener(ProductListFragment productListFragment, RecyclerView recyclerView, int i) {
        this.action = i;
        this.fragment = productListFragment;
        this.recyclerView = recyclerView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProductListFragment productListFragment = this.fragment;
        RecyclerView recyclerView = this.recyclerView;
        switch (this.action) {
            case 0:
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                // Item ids 0, 1 and 2 are exactly what the sort branch of
                // ProductMenuItemClickListener switches on, so these ids and that switch must
                // change together.
                popupMenu.getMenu().add(0, 0, 0, "Name (A-Z)");
                popupMenu.getMenu().add(0, 1, 1, "Quantity (High to Low)");
                popupMenu.getMenu().add(0, 2, 2, "Quantity (Low to High)");
                // Code 0 selects the sort branch of the shared menu listener, which casts the
                // fragment as owner and the list as target.
                popupMenu.setOnMenuItemClickListener(new ProductMenuItemClickListener(0, productListFragment, recyclerView));
                popupMenu.show();
                break;
            default:
                // The flow value is cast to Boolean and unboxed, so it must always hold a non-null
                // Boolean or the toggle throws.
                MutableStateFlow filterState = productListFragment.getViewModel().getShowSelectedOnly();
                // Toggle the current boolean value
                filterState.setValue(!((Boolean) filterState.getValue()).booleanValue());
                recyclerView.scrollToPosition(0);
                break;
        }
    }
}
