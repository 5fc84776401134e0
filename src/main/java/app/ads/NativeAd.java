/*
 * Abstract ad model exposing headline, body, response info and an underlying delegate object.
 */
package app.ads;

import w7.t_2;

public abstract class NativeAd {
    public abstract String getBody();

    public abstract String getHeadline();

    public abstract t_2 getResponseInfo();

    public abstract Object getAdDelegate();
}
