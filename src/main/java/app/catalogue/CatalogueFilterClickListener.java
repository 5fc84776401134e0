/*
 * Handles clicks on the catalogue browser screen, with one listener class serving many views; the
 * int given at construction picks which action a click runs. Most actions set a category string on
 * the fragment's view model. Others call into the object c_2.A returns for the fragment, or open a
 * popup anchored on the clicked view. Popup item clicks go to SortMenuItemClickListener, mode 0
 * for sort and mode 1 for category. The item ids added here must therefore match the ids that
 * class checks.
 */
package app.catalogue;

import android.view.View;

import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment;
import com.oblelin.pos.R;

import app.checkout.m_2;
import n.l_2;
import n.v_2;
import q9.c_2;

public final class CatalogueFilterClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: values 0 to 10 have fixed actions, and any other value opens
     * the category popup.
     */
    public final int action;
    public final GlobalCatalogueBrowserFragment fragment;

    public CatalogueFilterClickListener(GlobalCatalogueBrowserFragment globalCatalogueBrowserFragment, int i) {
        this.action = i;
        this.fragment = globalCatalogueBrowserFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Calls f() on the object c_2.A returns for the fragment; case 6 calls d on the
                // same kind of object with a destination id.
                c_2.A(this.fragment).f();
                return;
            case 1:
                // "ALL" is the unfiltered category string, the same one the category popup handler
                // sets for its id 1.
                this.fragment.getViewModel().setCategory("ALL");
                return;
            case 2:
                this.fragment.getViewModel().setCategory("Groceries");
                return;
            case 3:
                this.fragment.getViewModel().setCategory("Snacks");
                return;
            case 4:
                this.fragment.getViewModel().setCategory("Beverages");
                return;
            case 5:
                this.fragment.getViewModel().setCategory("Personal Care");
                return;
            case 6:
                c_2.A(this.fragment).d(R.id.onboardingWizardFragment, null, null);
                return;
            case 7:
                // Cases 7 to 9 set the same categories as cases 2 to 4.
                this.fragment.getViewModel().setCategory("Groceries");
                return;
            case 8:
                this.fragment.getViewModel().setCategory("Snacks");
                return;
            case 9:
                this.fragment.getViewModel().setCategory("Beverages");
                return;
            case 10: {
                // sort options popup
                GlobalCatalogueBrowserFragment fragment = this.fragment;
                m_2 popupMenu = new m_2(fragment.requireContext(), view);
                l_2 menu = (l_2) popupMenu.a;
                // Ids 1 to 4 are the ids SortMenuItemClickListener mode 0 maps to DEFAULT,
                // NAME_ASC, PRICE_LOW_HIGH and PRICE_HIGH_LOW; changing an id here without
                // changing it there breaks the mapping.
                menu.a(0, 1, 0, "Default");
                menu.a(0, 2, 1, "Name (A to Z)");
                menu.a(0, 3, 2, "Price: Low to High");
                menu.a(0, 4, 3, "Price: High to Low");
                popupMenu.d = new SortMenuItemClickListener(fragment, 0);
                v_2 popupHelper = (v_2) popupMenu.c;
                // Does nothing when b() returns true; otherwise a helper with no anchor in e
                // throws instead of showing.
                if (!popupHelper.b()) {
                    if (popupHelper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.d(0, 0, false, false);
                }
                return;
            }
            default: {
                // category options popup
                GlobalCatalogueBrowserFragment fragment = this.fragment;
                m_2 popupMenu = new m_2(fragment.requireContext(), view);
                l_2 menu = (l_2) popupMenu.a;
                menu.a(0, 1, 0, "All Categories");
                menu.a(0, 2, 1, "Groceries");
                // The label reads "Snacks & Biscuits", but id 3 makes the handler set the category
                // "Snacks".
                menu.a(0, 3, 2, "Snacks & Biscuits");
                menu.a(0, 4, 3, "Beverages");
                // Ids 1 to 5 line up with the category branch of SortMenuItemClickListener, where
                // id 5 sets "Personal Care".
                menu.a(0, 5, 4, "Personal Care");
                popupMenu.d = new SortMenuItemClickListener(fragment, 1);
                v_2 popupHelper = (v_2) popupMenu.c;
                if (!popupHelper.b()) {
                    if (popupHelper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.d(0, 0, false, false);
                }
                return;
            }
        }
    }
}
