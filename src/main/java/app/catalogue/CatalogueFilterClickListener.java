/*
 * Handles clicks on the catalogue browser screen, with one listener class serving many views; the
 * int given at construction picks which action a click runs. Most actions set a category string on
 * the fragment's view model. Others go back or navigate, or open a
 * popup anchored on the clicked view. Popup item clicks go to SortMenuItemClickListener, mode 0
 * for sort and mode 1 for category. The item ids added here must therefore match the ids that
 * class checks.
 */
package app.catalogue;

import android.view.View;

import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment;
import com.oblelin.pos.R;

import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.fragment.NavHostFragment;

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
                // Goes up; case 6 navigates to a destination id instead.
                NavHostFragment.findNavController(this.fragment).navigateUp();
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
                NavHostFragment.findNavController(this.fragment).navigate(R.id.onboardingWizardFragment, null, null);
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
                PopupMenu popupMenu = new PopupMenu(fragment.requireContext(), view);
                Menu menu = popupMenu.getMenu();
                // Ids 1 to 4 are the ids SortMenuItemClickListener mode 0 maps to DEFAULT,
                // NAME_ASC, PRICE_LOW_HIGH and PRICE_HIGH_LOW; changing an id here without
                // changing it there breaks the mapping.
                menu.add(0, 1, 0, "Default");
                menu.add(0, 2, 1, "Name (A to Z)");
                menu.add(0, 3, 2, "Price: Low to High");
                menu.add(0, 4, 3, "Price: High to Low");
                popupMenu.setOnMenuItemClickListener(new SortMenuItemClickListener(fragment, 0));
                popupMenu.show();
                return;
            }
            default: {
                // category options popup
                GlobalCatalogueBrowserFragment fragment = this.fragment;
                PopupMenu popupMenu = new PopupMenu(fragment.requireContext(), view);
                Menu menu = popupMenu.getMenu();
                menu.add(0, 1, 0, "All Categories");
                menu.add(0, 2, 1, "Groceries");
                // The label reads "Snacks & Biscuits", but id 3 makes the handler set the category
                // "Snacks".
                menu.add(0, 3, 2, "Snacks & Biscuits");
                menu.add(0, 4, 3, "Beverages");
                // Ids 1 to 5 line up with the category branch of SortMenuItemClickListener, where
                // id 5 sets "Personal Care".
                menu.add(0, 5, 4, "Personal Care");
                popupMenu.setOnMenuItemClickListener(new SortMenuItemClickListener(fragment, 1));
                popupMenu.show();
                return;
            }
        }
    }
}
