/*
 * Handles clicks on a category row, chosen by variant. Variant 1 opens a popup menu for the
 * category, and any other value passes the category to the adapter's onMore callback. The
 * two-argument constructor always picks the menu, while the three-argument one takes the variant
 * explicitly.
 */
package app.pos.ui;

import android.view.View;

import app.customers.TaskDispatcher;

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
                b1.m_2 popupMenu = new b1.m_2(view.getContext(), view);
                n.l_2 menu = (n.l_2) popupMenu.a;
                // The first entry's label follows isActive, so an active category offers
                // Deactivate and an inactive one offers Activate.
                menu.a(0, 1, 0, categoryEntity.isActive ? "Deactivate Category" : "Activate Category");
                menu.a(0, 2, 1, "Delete Category");
                // Menu selections are handled by a TaskDispatcher that holds both the adapter and
                // the category.
                popupMenu.d = new TaskDispatcher(2, categoryAdapter, categoryEntity);
                n.v_2 popupHelper = (n.v_2) popupMenu.c;
                // The popup is shown only when popupHelper.b() returns false, and that path needs
                // field e to be set or it throws IllegalStateException.
                if (!popupHelper.b()) {
                    if (popupHelper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.d(0, 0, false, false);
                    break;
                }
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
