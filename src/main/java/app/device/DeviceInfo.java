/*
 * Static, lazily filled cache of device and app facts: the network country prefix, the secure
 * Android ID, the package version, an install-time digest, installed-package lookups, the country
 * code and a recording directory. Each getter checks its static field for an unset value (null, 0
 * or empty string), queries the system, stores the result and returns the stored value on later
 * calls. The fields are shared process-wide and have no locks, so concurrent first calls may each
 * run the query. isIndiaPhone builds on getMcc.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {

    protected static String mAndroidId;
    protected static String mKid;
    protected static String mMcc;
    protected static String mRecordingPath = "";
    protected static Map<String, Boolean> mPackageInstalled;
    protected static String mVersionName;
    protected static int mVersionCode = 0;

    /**
     * Stores "" before the query, so a missing telephony service leaves a non-null value and is
     * never retried. The operator string is cut to its first three characters, e.g. "12345"
     * becomes "123", while a shorter string is kept as returned. A null operator string puts the
     * field back to null, so the next call queries again.
     */
    public static String getMcc(Context context) {
        if (mMcc == null) {
            mMcc = "";
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                mMcc = telephonyManager.getNetworkOperator();
                if (mMcc != null && !mMcc.isEmpty() && mMcc.length()>=3) {
                    mMcc = mMcc.substring(0, 3);
                }
            }
        }
        return mMcc;
    }

    public static String getAndroidId(Context context) {
        if (mAndroidId == null) {
            mAndroidId = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        }
        return mAndroidId;
    }

    /**
     * 0 is the unset marker, so a failed lookup leaves it at 0 and every later call tries again.
     */
    public static int getVersionCode(Context context) {
        if (mVersionCode == 0) {
            try {
                mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {

            }
        }
        return mVersionCode;
    }

    /**
     * Null is the unset marker, so a NameNotFoundException leaves it null and the next call
     * retries.
     */
    public static String getVersionName(Context context) {
        if (mVersionName == null) {
            try {
                mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mVersionName;
    }

    /**
     * Appends the firstInstallTime of two fixed system packages in the order the installed list
     * yields them, and stops once both are found. The string is then passed to
     * CipherUtil.getMD5DigestString and the number of matches is appended. For example, times 1000
     * and 2000 give the digest of "10002000" followed by "2". If neither package is found, the
     * field stays "" and is cached, so it is not computed again.
     */
    public static String getKid(Context context) {
        if (mKid == null) {
            mKid = "";
            int count = 0;
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                String pkg = pi.packageName;
                if (pkg.toLowerCase().equals("com.google.android.gms")) {
                    mKid += pi.firstInstallTime;
                    ++count;
                }
                if (pkg.toLowerCase().equals("com.android.providers.media")) {
                    mKid += pi.firstInstallTime;
                    ++count;
                }
                if (count == 2){
                    break;
                }
            }
            if (mKid != null && mKid != "") {
                mKid = CipherUtil.getMD5DigestString(mKid);
                mKid += count;
            }
        }
        return mKid;
    }

    // 判断是否是印度电话
    public static boolean isIndiaPhone(Context context) {
        // A null, empty or different prefix gives false; only the exact three-character values
        // "404" or "405" give true.
        String mcc = getMcc(context);
        return (mcc != null && (mcc.equals("404") || mcc.equals("405")));
    }

    /**
     * Wraps the single name in an array so it shares the cache kept by the array overload.
     */
    public static boolean isAppInstall(Context context, String packageName) {
        String[] packList = {packageName};
        return isAppInstall(context, packList);
    }

    /**
     * Returns true if any of the named packages is installed. The cache answers only when every
     * name already has an entry. One unknown name triggers a full scan that re-records every name.
     * For example, with the cache holding only a, asking for a and b rescans. Installed names are
     * lower-cased with the English locale before comparing, so the given names must already be
     * lower case to match. Entries last for the process, so later installs or removals are not
     * seen.
     */
    public static boolean isAppInstall(Context context, String[] packageNames) {
        // 查看是否存在, 存在的话记录下来
        boolean installed = false;
        boolean exist = true;

        if (mPackageInstalled != null) {
            for (String pack : packageNames) {
                Boolean item = mPackageInstalled.get(pack);
                if (item == null) {
                    exist = false;
                    break;
                }
                installed |= item;
            }
        } else {
            mPackageInstalled = new HashMap<String, Boolean>();
            exist = false;
        }

        if (exist)
            return installed;

        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        // When the package list is null, nothing is cached and false is returned.
        if (pinfo != null) {
            for (int i = 0; i < packageNames.length; ++i) {
                boolean isInstall = false;
                for (int j=0; j < pinfo.size(); ++j){
                    String pn = pinfo.get(j).packageName;
                    if ((pn.toLowerCase(Locale.ENGLISH)).equals(packageNames[i])) {
                        isInstall = true;
                        installed = true;
                        break;
                    }
                }
                mPackageInstalled.put(packageNames[i], isInstall);
            }
        }

        return installed;
    }

    /**
     * The ISO country of the SIM, else of the network, else of the default locale; "" when none
     * is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? "" : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country;
    }

    public static String getSaveRecordingDir(Context context) {
        // The empty string is the unset marker. A null context, or shared storage that is not
        // available, leaves it unset and returns "".
        if (mRecordingPath == "" && context != null) {
            File dir = context.getExternalFilesDir("Recording");
            if (dir != null) {
                mRecordingPath = dir.getAbsolutePath();
            }
        }
        return mRecordingPath;
    }
}
