/*
 * Runnable that updates views around a product list from a captured item list: it shows emptyView
 * only for a short non-empty list outside selection mode, and calls j0 with 0 when scrollToTop was
 * requested.
 */
package app.stock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class ListVisibilityTask implements Runnable {
    public final View emptyView;
    public final List items;
    public final ProductListUiState model;
    public final boolean scrollToTop;
    public final RecyclerView recyclerView;

    public ListVisibilityTask(View emptyView, List items, ProductListUiState model, boolean scrollToTop, RecyclerView recyclerView) {
        this.emptyView = emptyView;
        this.items = items;
        this.model = model;
        this.scrollToTop = scrollToTop;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        View view = this.emptyView;
        List list = this.items;
        if (view != null) {
            // 8 is View.GONE and 0 is View.VISIBLE: 3 items with selection off shows the view,
            // while 0 items, 5 or more items, or active selection hide it.
            view.setVisibility((list.isEmpty() || list.size() >= 5 || this.model.isSelectionModeActive()) ? 8 : 0);
        }
        if (this.scrollToTop && !list.isEmpty()) {
            this.recyclerView.scrollToPosition(0);
        }
    }
}
