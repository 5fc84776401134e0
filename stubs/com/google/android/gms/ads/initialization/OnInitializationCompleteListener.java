/*
 * Stand-in for Google Mobile Ads' start-up callback (play-services-ads-api is not served).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
