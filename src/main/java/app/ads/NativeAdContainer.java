/*
 * Frame layout that holds a native ad's media content and image scale type. Each value is stored
 * locally, and the setter's *Set flag records that it ran even when the value is null.
 * setImageScaleType forwards the type to the delegate of nativeAd's NativeAdView. setMediaContent
 * forwards the content to adView's NativeAdView and then asks the content's own delegate to attach
 * this container; if that fails, all child views are cleared.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbhz;
import com.google.android.gms.internal.ads.zzbip;

import d9.h_2;

import e8.p2_2;

public final class NativeAdContainer extends FrameLayout {
    public ImageView.ScaleType imageScaleType;
    public boolean imageScaleTypeSet;
    public boolean mediaContentSet;
    public j3.j adView;
    public MediaContent mediaContent;
    public h_2 nativeAd;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public final MediaContent getMediaContent() {
        return this.mediaContent;
    }

    public final void setImageScaleType(ImageView.ScaleType scaleType) {
        this.imageScaleTypeSet = true;
        this.imageScaleType = scaleType;
        h_2 nativeAd = this.nativeAd;
        if (nativeAd != null) {
            zzbhz delegate = ((NativeAdView) nativeAd.b).b;
            // With no nativeAd, no delegate or a null scale type, the value is only stored
            // locally.
            if (delegate != null && scaleType != null) {
                try {
                    delegate.zzdy(ObjectWrapper.wrap(scaleType));
                } catch (RemoteException e) {
                    i8.i_2.e("Unable to call setMediaViewImageScaleType on delegate", e);
                }
            }
        }
    }

    public final void setMediaContent(MediaContent content) {
        this.mediaContentSet = true;
        this.mediaContent = content;
        j3.j adView = this.adView;
        if (adView != null) {
            ((NativeAdView) adView.b).b(content);
        }
        if (content == null) {
            return;
        }
        try {
            // The cast assumes content is a p2_2; a content without a delegate is stored and
            // forwarded but not attached here.
            zzbip delegate = ((p2_2) content).b;
            if (delegate == null) {
                return;
            }
            p2_2 mediaContentImpl = (p2_2) content;
            boolean z = false;
            boolean z3 = false;
            try {
                // A RemoteException here is logged and treated as false.
                z3 = mediaContentImpl.a.zzl();
            } catch (RemoteException e) {
                i8.i_2.e("", e);
            }
            if (!z3) {
                p2_2 mediaContentImpl2 = (p2_2) content;
                try {
                    z = mediaContentImpl2.a.zzk();
                } catch (RemoteException e2) {
                    i8.i_2.e("", e2);
                }
                // When zzl is false, zzr is tried only if zzk is true; if zzk is false or zzr
                // returns false, the views are cleared.
                if (z && delegate.zzr(ObjectWrapper.wrap(this))) {
                    return;
                }
                removeAllViews();
                return;
            }
            // When zzl is true, zzs decides instead; false clears the views.
            if (delegate.zzs(ObjectWrapper.wrap(this))) {
                return;
            }
            removeAllViews();
        } catch (RemoteException e3) {
            // A remote failure while attaching also clears the views before the error is logged.
            removeAllViews();
            i8.i_2.e("", e3);
        }
    }
}
