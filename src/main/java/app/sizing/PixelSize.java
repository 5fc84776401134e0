/*
 * Positive pixel count whose equality, hash code and text all come from that number, so new
 * PixelSize(48) hashes to 48 and prints "48".
 */
package app.sizing;

import app.helpers.AppHelpers;

public final class PixelSize extends AppHelpers {
    public final int pixels;

    public PixelSize(int pixels) {
        this.pixels = pixels;
        // Zero and negative values throw IllegalArgumentException, so any instance holds at least
        // 1.
        if (pixels <= 0) {
            throw new IllegalArgumentException("px must be > 0.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof PixelSize) && this.pixels == ((PixelSize) obj).pixels);
    }

    @Override
    public final int hashCode() {
        return this.pixels;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.pixels);
    }
}
