/*
 * Resolver that ignores its argument and always returns ImageCache.EMPTY; its equality and hash
 * are keyed to that same constant.
 */
package app.sizing;

import app.imageloader.ReleaseConstants;

public final class DefaultResolver implements Resolver {
    @Override
    public final Object resolve(ReleaseConstants releaseConstants) {
        return ImageCache.EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        ImageCache imageCache = ImageCache.EMPTY;
        if (this == obj) {
            return true;
        }
        // An object that is not a DefaultResolver is never equal, whatever ImageCache.EMPTY.equals
        // does.
        if (obj instanceof DefaultResolver) {
            ImageCache imageCache2 = ImageCache.EMPTY;
            if (imageCache.equals(imageCache2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        ImageCache imageCache = ImageCache.EMPTY;
        return imageCache.hashCode();
    }
}
