/*
 * Turns an in-memory payload into a fetch result, and kind picks the path. A bitmap is wrapped as
 * a drawable. A byte buffer is copied into a DataBuffer and served as a source. Any other drawable
 * is passed on, and vector types are rasterized first. Every path tags its result
 * IconSource.MEMORY and takes context and sizing from the shared ImageLoadResult.
 */
package app.fetch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import app.graphics.BitmapConverter;
import app.image3.ImageUtils;
import app.io.DataBuffer;
import app.request.ImageLoadResult;
import app.session.IconSource;
import app.session.ManagedConnection;

import java.nio.ByteBuffer;

import kotlin.coroutines.Continuation;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public final class DrawableFetcher implements Fetcher {
    public final int kind; // 0=bitmap, 1=bytes, otherwise drawable
    public final Object data;
    public final ImageLoadResult options;

    public DrawableFetcher(Object data, ImageLoadResult options, int kind) {
        this.kind = kind;
        this.data = data;
        this.options = options;
    }

    @Override
    public final Object fetch(Continuation continuation) {
        switch (kind) {
            case 0:
                Bitmap bitmap = (Bitmap) this.data;
                Resources resources = this.options.context.getResources();
                BitmapDrawable m = new BitmapDrawable(resources, bitmap);
                IconSource source = IconSource.MEMORY;
                // Passes false as the second argument; the default path sets that flag only after
                // a conversion.
                return new DrawableResult(m, false, source);

            case 1: {
                ByteBuffer byteBuffer = (ByteBuffer) this.data;
                final DataBuffer buffer;
                try {
                    buffer = new DataBuffer();
                    buffer.write(byteBuffer);
                } finally {
                    // The reset runs in finally, so the caller's buffer returns to its start even
                    // when write throws and can be read again.
                    byteBuffer.position(0);
                }
                // The copied bytes back the source, not the original buffer, and the mime type is
                // left null.
                SourceResult m2 = new SourceResult(new ManagedConnection(buffer, null), null, IconSource.MEMORY);
                return m2;
            }

            default:
                Drawable drawable = (Drawable) this.data;
                Bitmap.Config[] configArr = ImageUtils.SUPPORTED_CONFIGS;
                boolean isVectorFamily = drawable instanceof VectorDrawable || drawable instanceof VectorDrawableCompat;
                if (isVectorFamily) {
                    // A vector drawable is drawn to a Bitmap at the requested config, size and
                    // scale, with allowInexactSize passed through, and then rewrapped as a
                    // BitmapDrawable.
                    Bitmap result = BitmapConverter.toBitmap(
                            drawable,
                            this.options.config,
                            this.options.size,
                            this.options.scale,
                            this.options.allowInexactSize
                    );
                    Resources res = this.options.context.getResources();
                    drawable = new BitmapDrawable(res, result);
                }
                IconSource source3 = IconSource.MEMORY;
                // The second argument is true exactly when the drawable was converted above.
                return new DrawableResult(drawable, isVectorFamily, source3);
        }
    }
}
