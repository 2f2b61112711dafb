package app.admob;

import ad.holder.AdCallback;

/**
 * Events of one ad request from a loader. Every event defaults to a no-op, so subclasses
 * override just what they need.
 */
public abstract class AdLoadCallback {
    public void onAdLoaded(AdCallback ad) {}

    public void onAdRequested(AdCallback ad) {}

    public void onAdShown(AdCallback ad) {}

    public void onAdLoadFailed(AdCallback ad, int errorCode, String errorMessage) {}

    public void onAdShowFailed(AdCallback ad, int errorCode, String errorMessage) {}

    public void onAdDismissed(AdCallback ad) {}

    public void onAdClicked(AdCallback ad) {}

    public void onVideoProgress(AdCallback ad, float progress) {}

    public void onAdImpression(AdCallback ad) {}

    /** A request found the place's ad already loaded. */
    public void onAlreadyLoaded(AdCallback ad) {}

    /** A request found the place's ad still loading. */
    public void onAlreadyLoading(AdCallback ad) {}

    public void onRevenuePaid(AdCallback ad, float revenue) {}
}
