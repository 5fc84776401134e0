/*
 * Stand-in for Google Mobile Ads' banner view (play-services-ads-api is not served): an empty
 * frame that takes a load request, shows no ad and tells its listener that none could be loaded.
 * Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;
    private boolean destroyed;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Keeps the request; no ad network is reached, so the banner stays empty and the listener hears so. */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        lastRequest = request;
        if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show (ads are not served in this build)."));
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        lastRequest = null;
        removeAllViews();
    }
}
