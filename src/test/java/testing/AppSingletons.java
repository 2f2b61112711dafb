package testing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ad.core.AdManager;
import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CallTipPreferences;
import app.account.CountryList;
import app.account.SeenTips;
import app.billing.BillingManager;
import app.device.DtmfPlayer;
import app.device.FileStore;
import app.device.PermissionHelper;
import app.sip.SipServiceClient;
import calllog.CallLogStore;
import cloudconfig.RemoteConfigManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synevan.sipsdk.config.SipConfigEditor;
import me.freecall.callindia.ad.DataCache;
import preload.PreloadManager;
import tracking.AppRecommendSwitch;
import tracking.TouchTracker;

/**
 * The app keeps its managers in static fields, which outlive one test's application. Clearing them
 * after a test lets the next test's CallIndiaApplication.onCreate build them afresh.
 */
public final class AppSingletons {
    /**
     * Any class left out of this list keeps the previous test's instance.
     */
    private static final Class<?>[] HOLDERS = {AdManager.class, AccountManager.class, CallSettings.class,
            CallTipPreferences.class, CountryList.class, SeenTips.class, BillingManager.class, DtmfPlayer.class,
            SipServiceClient.class, CallLogStore.class, RemoteConfigManager.class, FirebaseAnalytics.class,
            FirebaseRemoteConfig.class, SipConfigEditor.class, DataCache.class, PreloadManager.class,
            AppRecommendSwitch.class, TouchTracker.class};

    public static void clear() throws Exception {
        for (Class<?> c : HOLDERS) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields of the class's own type, which are the instance
                // holders, are nulled. Other statics keep their values, and a static final field
                // cannot be set this way.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // This field and grantedPermissions are not of their class's own type, so the loop above
        // misses them. They are reset one by one.
        Field tagDir = FileStore.class.getDeclaredField("sTagDir");
        tagDir.setAccessible(true);
        tagDir.set(null, "");
        Field granted = PermissionHelper.class.getDeclaredField("grantedPermissions");
        granted.setAccessible(true);
        granted.set(null, null);
    }
}
