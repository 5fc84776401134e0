/*
 * Mutable settings holder read field by field by the NativeAdOptions constructor; unset fields
 * keep Java defaults of zero, false or null.
 */
package app.ads;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptionsBuilder {
    public int adChoicesPlacement;
    public int imageOrientation;
    public int mediaAspectRatio;
    public boolean requestCustomMuteThisAd;
    public boolean requestMultipleImages;
    public boolean returnUrlsForImageAssets;
    public boolean startMuted;
    public int mediaFlags = 0x0;
    public VideoOptions videoOptions;
}
