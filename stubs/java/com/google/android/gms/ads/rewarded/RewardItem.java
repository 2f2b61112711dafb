// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): the app
// reads nothing from a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
