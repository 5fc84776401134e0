/*
 * Restyles two image views around an image load, with mode choosing between two layouts. a()
 * always works on imageView and onSuccess always works on placeholderView, so callers must pass
 * the views in that order. In mode 0, a() replaces the image with the store drawable. In the other
 * mode, a() only restyles whatever imageView already shows. onSuccess removes padding and tint and
 * crops in both modes.
 */
package app.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.oblelin.pos.R;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

/** Image-load callback that restyles the image views on failure and on success. */
public final class ImageViewStyler implements ImageRequest.Listener {
    public final int mode;

    public final ImageView imageView;

    public final ImageView placeholderView;

    public ImageViewStyler(ImageView imageView, ImageView placeholderView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
        this.placeholderView = placeholderView;
    }

    @Override
    public final void onError(ImageRequest request, ErrorResult result) {
        switch (this.mode) {
            case 0:
                ImageView imageView = this.imageView;
                float f10 = imageView.getResources().getDisplayMetrics().density;
                // Converts 8 dp to pixels with the display density, truncating toward zero; at
                // density 2.75 that gives 22 px on every side.
                int padPx = (int) (8 * f10);
                imageView.setPadding(padPx, padPx, padPx, padPx);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only mode 0 swaps in a drawable; the tint set next applies to it.
                imageView.setImageResource(R.drawable.ic_store);
                imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#B0BEC5")));
                return;
            default:
                ImageView target = this.imageView;
                target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                target.setImageTintList(ColorStateList.valueOf(Color.parseColor("#B0BEC5")));
                float f11 = target.getResources().getDisplayMetrics().density;
                // 16 dp at density 2.75 gives 44 px, truncated toward zero, which is double the
                // mode 0 inset.
                int pad = (int) (16 * f11);
                target.setPadding(pad, pad, pad, pad);
                return;
        }
    }

    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        switch (this.mode) {
            case 0:
                ImageView loadedView = this.placeholderView;
                // Clears padding and tint so the loaded image fills the view edge to edge with
                // centre cropping; mode 1 does the same steps in a different order.
                loadedView.setPadding(0, 0, 0, 0);
                loadedView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadedView.setImageTintList(null);
                return;
            default:
                ImageView placeholder = this.placeholderView;
                placeholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                placeholder.setImageTintList(null);
                placeholder.setPadding(0, 0, 0, 0);
                return;
        }
    }
}
