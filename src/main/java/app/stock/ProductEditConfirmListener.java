/*
 * Dialog button handler that ends the edit draft for one shop and product. Both action branches do
 * exactly the same thing: they set draftClosed and clear the stored draft keyed by shopId and the
 * product's id. Which button was pressed therefore makes no difference.
 */
package app.stock;

import android.content.DialogInterface;

import com.oblelin.datafleepos.data.local.entity.ProductEntity;
import com.oblelin.datafleepos.ui.products.ProductEditFragment;

public final class ProductEditConfirmListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ProductEditFragment fragment;
    public final ProductEntity product;
    public final String shopId;

    /**
     * shopId is taken as given; unlike ProductEditDialogListener there is no blank check, so it
     * always reaches clearDraft.
     */
    public ProductEditConfirmListener(ProductEditFragment productEditFragment, String shopId, ProductEntity productEntity, int i) {
        this.action = i;
        this.fragment = productEditFragment;
        this.shopId = shopId;
        this.product = productEntity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProductEditFragment productEditFragment = this.fragment;
        switch (this.action) {
            case 0:
                productEditFragment.draftClosed = true;
                productEditFragment.getProductDraftPreferences().clear(this.shopId, this.product.getId());
                break;
            default:
                productEditFragment.draftClosed = true;
                productEditFragment.getProductDraftPreferences().clear(this.shopId, this.product.getId());
                break;
        }
    }
}
