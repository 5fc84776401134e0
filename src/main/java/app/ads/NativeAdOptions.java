/*
 * Immutable snapshot of a NativeAdOptionsBuilder, taken at construction.
 */
package app.ads;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public final boolean requestMultipleImages;
    public final boolean returnUrlsForImageAssets;
    public final boolean startMuted;
    public final boolean requestCustomMuteThisAd;
    public final int imageOrientation;
    public final int mediaAspectRatio;
    public final VideoOptions videoOptions;
    public final int adChoicesPlacement;
    public final int mediaFlags;

    /**
     * The builder must be non-null. Every field is read once here, so changes made to the builder
     * afterwards do not reach this object.
     */
    public NativeAdOptions(NativeAdOptionsBuilder builder) {
        this.requestMultipleImages = builder.requestMultipleImages;
        this.imageOrientation = builder.imageOrientation;
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        // Only the reference is copied, so this object and the builder share the same videoOptions
        // instance.
        this.videoOptions = builder.videoOptions;
        this.requestCustomMuteThisAd = builder.requestCustomMuteThisAd;
        this.startMuted = builder.startMuted;
        this.adChoicesPlacement = builder.adChoicesPlacement;
        this.mediaFlags = builder.mediaFlags;
    }
}
