/*
 * Callback for a closed native ad, given its source object.
 */
package me.freecall.callindia.ad;

public interface NativeAdListener {
    void onNativeAdClose(Object obj);
}
