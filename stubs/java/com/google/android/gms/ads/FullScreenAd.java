// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): what the
// stand-in's full-screen ad formats share; shows go through the stand-in MobileAds.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = MobileAds.newResponseInfo();
    protected FullScreenContentCallback callback;
    protected OnPaidEventListener paidListener;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }
}
