/*
 * Single-bit ad type flags. Each constant is one bit, so types combine with | into the masks
 * passed to loaders, and a loader's showAd returns the bits it showed. Constants are not declared
 * in bit order, for example Facebook's bits 8 and 9 follow AdMob's 12 and 14.
 */
package me.freecall.callindia.ad;

public class AdType {

    public static final int ADTYPE_ADMOB_LOW_INTERSTITIAL_AD = 1 << 0;

    public static final int ADTYPE_ADMOB_HIGH_INTERSTITIAL_AD = 1 << 1;

    public static final int ADTYPE_ADMOB_NATIVE_AD = 1 << 3;

    public static final int ADTYPE_ADX_HIGH_ECPM_INTERSTITIAL_AD = 1 << 4;

    public static final int ADTYPE_ADX_LOW_ECPM_INTERSTITIAL_AD = 1 << 5;

    public static final int ADTYPE_ADX_REWARDED_VIDEO_AD = 1 << 6;

    public static final int ADTYPE_ADX_NATIVE_AD = 1 << 7;

    public static final int ADTYPE_ADMOB_REWARDED_VIDEO_AD = 1 << 12;

    public static final int ADTYPE_ADMOB_HIGH_REWARDED_VIDEO_AD = 1 << 14;

    public static final int ADTYPE_FB_INTERSTITIAL_AD = 1 << 8;

    public static final int ADTYPE_FB_NATIVE_AD = 1 << 9;

    public static final int ADTYPE_INMOBI_INTERSTITIAL_AD = 1 << 16;

    public static final int ADTYPE_VUNGLE_INTERSTITIAL_AD = 1 << 17;

    public static final int ADTYPE_VUNGLE_REWARD_VIDEO_AD = 1 << 18;

}
