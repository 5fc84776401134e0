/*
 * Handles clicks on a category row, chosen by variant. Variant 1 opens a popup menu for the
 * category, and any other value passes the category to the adapter's onMore callback. The
 * two-argument constructor always picks the menu, while the three-argument one takes the variant
 * explicitly.
 */
package app.pos.ui;

import android.view.View;

import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;

import com.oblelin.datafleepos.data.local.entity.CategoryEntity;

public final class CategoryClickListener2 implements View.OnClickListener {
    public final int variant;
    public final CategoryEntity category;
    public final CategoryAdapter adapter;

    public CategoryClickListener2(CategoryEntity categoryEntity, CategoryAdapter categoryAdapter) {
        this.variant = 1;
        this.category = categoryEntity;
        this.adapter = categoryAdapter;
    }

    @Override
    public final void onClick(View view) {
        int i = this.variant;
        CategoryEntity categoryEntity = this.category;
        CategoryAdapter categoryAdapter = this.adapter;
        switch (i) {
            case 0:
                categoryAdapter.onMore.invoke(categoryEntity);
                break;
            case 1:
                // Popup menu with the activate/deactivate and delete actions
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                Menu menu = popupMenu.getMenu();
                // The first entry's label follows isActive, so an active category offers
                // Deactivate and an inactive one offers Activate.
                menu.add(0, 1, 0, categoryEntity.isActive() ? "Deactivate Category" : "Activate Category");
                menu.add(0, 2, 1, "Delete Category");
                // Item 1 passes the negation of the current flag to onActiveToggle; item 2 asks
                // onDelete (the delete or deactivate dialog).
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == 1) {
                        categoryAdapter.onActiveToggle.invoke(categoryEntity, !categoryEntity.isActive());
                    } else if (item.getItemId() == 2) {
                        categoryAdapter.onDelete.invoke(categoryEntity);
                    }
                    return true;
                });
                popupMenu.show();
                break;
            default:
                categoryAdapter.onMore.invoke(categoryEntity);
                break;
        }
    }

    public CategoryClickListener2(CategoryAdapter categoryAdapter, CategoryEntity categoryEntity, int i) {
        this.variant = i;
        this.adapter = categoryAdapter;
        this.category = categoryEntity;
    }
}
