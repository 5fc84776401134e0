/*
 * Stand-in for Google Mobile Ads' banner view (play-services-ads-api is not served): an empty
 * frame that takes a load request and shows no ad. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the request; no ad network is reached, so the banner stays empty. */
    public void loadAd(AdRequest request) {
        if (!destroyed) lastRequest = request;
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
