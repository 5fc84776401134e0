/*
 * Sends clicks on the product edit screen to one of four fragment actions, chosen by the int given
 * at construction. Variant 0 opens the document launcher for any MIME type. Variant 1 starts a
 * camera photo fill for the front name. Variant 2 opens the gallery launcher for images. Variant
 * 3, or any other value, runs confirmDiscardOrExit.
 */
package app.stock;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;
import com.oblelin.pos.R;

public final class ProductEditClickListener implements View.OnClickListener {
    public final int variant;
    public final ProductEditFragment fragment;

    public ProductEditClickListener(ProductEditFragment productEditFragment, int i) {
        this.variant = i;
        this.fragment = productEditFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProductEditFragment productEditFragment = this.fragment;
        switch (this.variant) {
            case 0:
                productEditFragment.getPickImageLauncher().launch("*/*");
                return;
            case 1: {
                // requireContext throws when the fragment is detached, so the scanning toast is
                // shown before any permission check. The 0 is Toast.LENGTH_SHORT.
                Context context = productEditFragment.requireContext();
                Toast.makeText(context, R.string.photo_fill_scanning, 0).show();
                PhotoPurpose target = PhotoPurpose.FRONT_NAME;
                Context currentContext = productEditFragment.getContext();
                // A null context here skips both the photo fill and the permission request, so
                // only the toast appears.
                if (currentContext != null) {
                    // A result of 0 means the camera permission is granted, and only then does
                    // startPhotoFill run directly.
                    if (ContextCompat.checkSelfPermission(currentContext, "android.permission.CAMERA") == 0) {
                        productEditFragment.capturePhoto(target);
                    } else {
                        // Remember the target until the camera permission result arrives
                        productEditFragment.setCapturePurpose(PhotoPurpose.FRONT_NAME);
                        productEditFragment.getPermissionLauncher().launch("android.permission.CAMERA");
                    }
                }
                return;
            }
            case 2:
                productEditFragment.getGalleryLauncher().launch("image/*");
                return;
            case 3:
                productEditFragment.confirmDiscardOrExit();
                return;
            default:
                productEditFragment.confirmDiscardOrExit();
                return;
        }
    }
}
