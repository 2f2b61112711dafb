/*
 * Reads the Play install referrer, extracts an invite source and an inviter uid, stores them, and
 * notifies a registered callback. init must run before getInstance returns non-null. start
 * connects an InstallReferrerClient and does nothing while isGprFirstRun is true. On an OK setup
 * it parses the referrer, and it ends the connection for every response code. The callback fires
 * only when a uid passes isValidUid.
 */
package preload;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.account.CallSettings;
import app.account.CallTipPreferences;

public class PreloadManager {

    protected static PreloadManager sInstance;
    protected Context mContext;
    protected InstallReferrerClient mReferrerClient;
    /**
     * Written by setCallback and read by doCallback, both holding this object's lock.
     */
    protected GooglePlayInstallAppCallback mCallback = null;

    public PreloadManager(Context cxt) {
        mContext = cxt;

    }

    public static void init(Context cxt) {
        sInstance = new PreloadManager(cxt);
    }

    public static PreloadManager getInstance() {
        return sInstance;
    }

    public void start() {
        if (CallTipPreferences.getInstance().isGprFirstRun()) {
            return;
        }
        mReferrerClient = InstallReferrerClient.newBuilder(mContext).build();
        // Setup completes asynchronously, so the parsing and storing happen inside this listener
        // rather than in start.
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        parseReferrer();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                    default:
                        break;
                }
                // Runs after parseReferrer, because getInstallReferrer needs the connection to be
                // live.
                mReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    protected void parseReferrer() {
        try {
            ReferrerDetails response = mReferrerClient.getInstallReferrer();

            String invaUid = null;
            String source = null;
            String raw = null;

            raw = response.getInstallReferrer();
            // Marked as soon as the string is read, before any parsing, whether or not the string
            // yields a source or uid. If getInstallReferrer throws, this line is skipped.
            CallTipPreferences.getInstance().markGprFirstRun();
            if (raw != null && raw.length() > 0) {
                // Two formats are accepted. A bare "source_uid", such as "fb_12345678", gives
                // source "fb" and uid "12345678"; with "_" at position 0 or absent, the whole
                // string becomes the uid. Otherwise the string is split as a query, so
                // "utm_source=ads&uid=1234567" gives "ads" and "1234567".
                if (raw.indexOf("&") < 0 && raw.indexOf("=") < 0) {
                    int pos = raw.indexOf("_");
                    if (pos > 0) {
                        source = raw.substring(0, pos);
                        invaUid = raw.substring(pos + 1);
                    } else {
                        // without a source prefix the whole referrer is taken as the uid
                        invaUid = raw;
                    }

                } else {
                    String[] params = raw.split("&");
                    for (int i = 0; params != null && i < params.length; i++) {
                        if (params[i].length() > 0) {
                            int pos = params[i].indexOf("=");
                            // pos > 0 skips parts with an empty key. Within the query, a later
                            // repeat of a key overwrites an earlier one, and "uid=" yields an
                            // empty uid.
                            if (pos > 0 && pos <= params[i].length()) {
                                String key = params[i].substring(0, pos);
                                if (key.equals("utm_source")) {
                                    source = params[i].substring(pos + 1);
                                } else if (key.equals("uid")) {
                                    invaUid = params[i].substring(pos + 1);
                                }
                            }
                        }
                    }
                }
            }

            if (source != null && source.length() > 0) {
                if (!source.equals("(not%20set)")) {  //google未知来源，暂不保存。

                    // The source is stored on its own, whether or not the uid turns out valid.
                    CallSettings.getInstance().setInviteSource(source).commit();
                }
            }

            // Invalid uids are dropped here, so neither setInviteUid nor the callback sees them.
            if (!isValidUid(invaUid)) {
                invaUid = null;
            }
            if (invaUid != null && invaUid.length() > 0) {

                CallTipPreferences.getInstance().setInviteUid(invaUid);

                doCallback();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected boolean isValidUid(String uid) {
        if (uid == null || uid.length() == 0) {
            return false;
        }
        // The length must be between 6 and 11, and every character an ASCII digit. For example,
        // "12345" and "123456789012" fail, while "123456" passes.
        if (uid.length() <= 5 || uid.length() >= 12) {
            return false;
        }
        char[] ch = uid.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] < '0' || ch[i] > '9') {
                return false;
            }
        }
        return true;
    }

    public interface GooglePlayInstallAppCallback {
        void onGooglePlayInstallApp();
    }

    public synchronized void setCallback(GooglePlayInstallAppCallback callback) {
        mCallback = callback;
    }

    /**
     * The callback runs on the caller's thread while holding this object's lock.
     */
    public synchronized void doCallback() {
        if (mCallback != null) {
            mCallback.onGooglePlayInstallApp();
        }
    }
}
