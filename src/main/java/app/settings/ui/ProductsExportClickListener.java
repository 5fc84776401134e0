/*
 * Click handler for the products data screen. Kind 0 calls e on c_2.A of the fragment, and any
 * other kind passes a fixed CSV file name to the fragment's exportLauncher.
 */
package app.settings.ui;

import android.view.View;

import com.oblelin.datafleepos.ui.settings.ProductsDataFragment;

public final class ProductsExportClickListener implements View.OnClickListener {
    public final int kind;
    public final ProductsDataFragment fragment;

    public ProductsExportClickListener(ProductsDataFragment productsDataFragment, int i) {
        this.kind = i;
        this.fragment = productsDataFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ProductsDataFragment productsDataFragment = this.fragment;
        switch (i) {
            case 0:
                app.navigation.NavigationHelper.findNavController(productsDataFragment).popBackStack();
                return;
            default:
                // Every export click passes the same .csv name, whatever the current data holds.
                productsDataFragment.getExportLauncher().launch("kestrel-products.csv");
                return;
        }
    }
}
