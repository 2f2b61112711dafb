// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): a native ad
// with plain placeholder texts and image. Its impression (and paid event) comes when a NativeAdView
// takes it, its click when the call-to-action view is tapped.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * A fixed placeholder ad: each text getter and getStarRating return constant values, unlike Google
 * Mobile Ads, where they give the loaded ad's assets and may be null; destroy only sets a flag
 * that silences later impression and click callbacks.
 */
public class NativeAd {
    private final AdListener listener;
    private final ResponseInfo responseInfo = MobileAds.newResponseInfo();
    private final Image icon = new Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(0xFF3F51B5);
        }
    };
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public NativeAd(Context context, AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "A stand-in native ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Store";
    }

    public Double getStarRating() {
        return 4.0;
    }

    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (destroyed) {
            return;
        }
        listener.onAdImpression();
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue(MobileAds.VALUE_MICROS));
        }
    }

    void recordClick() {
        if (!destroyed) {
            listener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
