/*
 * Stand-in for Google Mobile Ads' ad request (play-services-ads-api is not served): built by its
 * Builder and handed to AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
