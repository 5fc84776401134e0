/*
 * Describes a scaled receipt bitmap by its width, height and scale factor, and compares and hashes
 * on all three.
 */
package app.pos.ui;

import app.billing.HashHelper;

public final class ReceiptBitmapRenderSpec {
    public final int scaledWidth;
    public final int scaledHeight;
    public final float scale;

    /**
     * The constructor order is scale, width, height, unlike the field order; both ints share a
     * type, so swapping width and height compiles unnoticed.
     */
    public ReceiptBitmapRenderSpec(float scale, int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scale = scale;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReceiptBitmapRenderSpec)) {
            return false;
        }
        ReceiptBitmapRenderSpec other = (ReceiptBitmapRenderSpec) o;
        if (scaledWidth != other.scaledWidth) {
            return false;
        }
        if (scaledHeight != other.scaledHeight) {
            return false;
        }
        // Float.compare makes two NaN scales equal and keeps 0.0f apart from -0.0f, consistent
        // with Float.hashCode in hashCode.
        return Float.compare(scale, other.scale) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(scaledWidth) * 31;
        result = HashHelper.mixInt(scaledHeight, result, 31);
        return Float.hashCode(scale) + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ReceiptBitmapRenderSpec(scaledWidth=").append(scaledWidth)
                .append(", scaledHeight=").append(scaledHeight).append(", scale=").append(scale).append(")").toString();
    }
}
