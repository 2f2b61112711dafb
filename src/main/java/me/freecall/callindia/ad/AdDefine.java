/*
 * Holds millisecond reload intervals (20 s start, 15 min cap) and DataCache keys for passing
 * native ads.
 */
package me.freecall.callindia.ad;

/**
 * 广告相关的常量定义
 */
public class AdDefine {
    public static final int INTERSTITIAL_AD_INTERVAL = 20000;
    public static final int NATIVE_AD_INTERVAL = 20000;
    public static final int MAX_LOAD_AD_INERVAL = 900000;

    public static final String KEY_FB_NATIVE_AD = "FbNativeAd";
    public static final String KEY_FB_NATIVE_AD_LISTENER = "FbNativeAdListener";
}
