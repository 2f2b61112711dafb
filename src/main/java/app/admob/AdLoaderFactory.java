/*
 * Maps a network name to a loader: "admob" yields an AdMobAdapter, while a null context or any
 * other name gives null.
 */
package app.admob;

import android.content.Context;

import ad.config.AdConfigSource;

public abstract class AdLoaderFactory {
    public static AdLoader2 create(Context context, String network, AdConfigSource adConfigSource) {
        if (context == null) {
            return null;
        }
        if (network.equals("admob")) {
            return new AdMobAdapter(context, adConfigSource);
        }
        return null;
    }
}
