package app.admob;

import g8.AdCallback;

/**
 * Only onAdRequested must be implemented. The other events default to no-ops, so subclasses
 * override just what they need.
 */
public abstract class AdLoadCallback {
    public void onAdLoaded(AdCallback ad) {}

    public abstract void onAdRequested(AdCallback ad);

    public void onAdOpened(AdCallback ad) {}

    public void onAdFailedToLoad(AdCallback ad, int errorCode, String errorMessage) {}

    public void onAdFailedToShow(AdCallback ad, int errorCode, String errorMessage) {}

    public void onAdClosed(AdCallback ad) {}

    public void onAdClicked(AdCallback ad) {}

    public void onVideoProgress(AdCallback ad, float progress) {}

    public void onAdImpression(AdCallback ad) {}
}
