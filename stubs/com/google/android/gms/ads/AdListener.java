/*
 * Stand-in for Google Mobile Ads' banner listener (play-services-ads-api is not served): the
 * callbacks AdView makes; both do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
