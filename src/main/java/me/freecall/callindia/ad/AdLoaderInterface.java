/*
 * Per-network ad loader contract: init once, then load, query and show ads chosen by an AdType bit
 * mask, plus lifecycle hooks.
 */
package me.freecall.callindia.ad;

import android.app.Activity;
import android.content.Context;

public interface AdLoaderInterface {

    public void init();

    public void loadAd(int adType);

    public int showAd(Activity activity, int adType, AdListener listener);

    public boolean isAdLoaded(int adType);

    public void onResume(Context context);

    public void onPause(Context context);

    public void onDestroy(Context context);
}
