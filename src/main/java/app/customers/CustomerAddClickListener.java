/*
 * Handles clicks on the customer-add screen by navigating up from the fragment's navigation
 * controller.
 */
package app.customers;

import android.view.View;

import com.oblelin.datafleepos.ui.customers.CustomerAddFragment;

import app.navigation.NavigationHelper;

public final class CustomerAddClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomerAddFragment fragment;

    public CustomerAddClickListener(CustomerAddFragment result, int i) {
        this.kind = i;
        this.fragment = result;
    }

    @Override
    public final void onClick(View view) {
        // Both branches are identical, so every kind value pops back the same way.
        switch (this.kind) {
            case 0:
                NavigationHelper.findNavController(this.fragment).navigateUp();
                return;
            default:
                NavigationHelper.findNavController(this.fragment).navigateUp();
                return;
        }
    }
}
