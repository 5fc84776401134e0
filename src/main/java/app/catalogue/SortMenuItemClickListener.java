/*
 * Turns popup menu item clicks from the catalogue browser back into view model updates on the
 * fragment. Mode 0 reads item ids 1 to 4 as sort orders. Mode 1, or any other value, reads ids 1
 * to 5 as categories. These ids are the ones CatalogueFilterClickListener gives the items it adds.
 * Ids outside those ranges change nothing and raise no error.
 */
package app.catalogue;

import android.view.MenuItem;

import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment;

import androidx.appcompat.widget.PopupMenu;

public final class SortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * 0 means the sort menu; every other value is handled as the category menu.
     */
    public final int action;
    public final GlobalCatalogueBrowserFragment fragment;

    public SortMenuItemClickListener(GlobalCatalogueBrowserFragment globalCatalogueBrowserFragment, int i) {
        this.action = i;
        this.fragment = globalCatalogueBrowserFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.action) {
            case 0: {
                int itemId = menuItem.getItemId();
                GlobalCatalogueBrowserFragment fragment = this.fragment;
                // The nested checks work as a lookup by id: id 3 fails the first two tests and
                // sets PRICE_LOW_HIGH, while an unknown id such as 7 falls through without any
                // call.
                if (itemId != 1) {
                    if (itemId != 2) {
                        if (itemId != 3) {
                            if (itemId == 4) {
                                fragment.getViewModel().setSortOrder(SortOrder.PRICE_HIGH_LOW);
                            }
                        } else {
                            fragment.getViewModel().setSortOrder(SortOrder.PRICE_LOW_HIGH);
                        }
                    } else {
                        fragment.getViewModel().setSortOrder(SortOrder.NAME_ASC);
                    }
                } else {
                    fragment.getViewModel().setSortOrder(SortOrder.DEFAULT);
                }
                return true;
            }
            default: {
                int itemId = menuItem.getItemId();
                GlobalCatalogueBrowserFragment fragment = this.fragment;
                // Same lookup for categories: id 1 sets "ALL" and ids 2 to 5 set the strings
                // CatalogueFilterClickListener also passes directly to setCategory.
                if (itemId != 1) {
                    if (itemId != 2) {
                        if (itemId != 3) {
                            if (itemId != 4) {
                                if (itemId == 5) {
                                    fragment.getViewModel().setCategory("Personal Care");
                                }
                            } else {
                                fragment.getViewModel().setCategory("Beverages");
                            }
                        } else {
                            fragment.getViewModel().setCategory("Snacks");
                        }
                    } else {
                        fragment.getViewModel().setCategory("Groceries");
                    }
                } else {
                    fragment.getViewModel().setCategory("ALL");
                }
                return true;
            }
        }
    }
}
