/*
 * Callbacks for ad show, click, close and reward events, each carrying the source object, the ad
 * type and the listener.
 */
package me.freecall.callindia.ad;

public interface AdListener {

    public void onAdShow(Object obj, int adType, AdListener adListener);

    public void onAdClick(Object obj, int adType, AdListener adListener);

    public void onAdClose(Object obj, int adType, AdListener adListener);

    public void onAdRewarded(Object obj, int adType, AdListener adListener);
}
