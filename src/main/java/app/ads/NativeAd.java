/*
 * Abstract ad model exposing headline, body, response info and an underlying delegate object.
 */
package app.ads;

import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
    public abstract String getBody();

    public abstract String getHeadline();

    public abstract ResponseInfo getResponseInfo();

    public abstract Object getAdDelegate();
}
