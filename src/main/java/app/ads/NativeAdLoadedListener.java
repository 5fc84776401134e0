/*
 * Callback interface handed a NativeAd instance.
 */
package app.ads;

public interface NativeAdLoadedListener {
    void onNativeAdLoaded(NativeAd nativeAd);
}
