/*
 * Keeps small tip, invite and install markers in the "call_tip" shared preferences file. Each
 * setter opens its own editor and commits it at once, so a value is written and readable as soon
 * as the setter returns. obtain must run before getInstance returns non-null.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent preferences for tips.
 *
 */
public class CallTipPreferences {
    /**
     * Created by the first obtain call; context arguments passed to later calls are ignored.
     */
    protected static CallTipPreferences instance;

    protected Context context;
    protected SharedPreferences prefs;

    protected CallTipPreferences(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("call_tip", 0);
    }

    public static CallTipPreferences obtain(Context context) {
        if (instance == null) {
            instance = new CallTipPreferences(context);
        }
        return instance;
    }

    public static CallTipPreferences getInstance() {
        return instance;
    }

    public CallTipPreferences markGprFirstRun() {
        SharedPreferences.Editor ed = prefs.edit();
        // After this, isGprFirstRun reports true; until it has been committed, the default 0 makes
        // it report false.
        ed.putInt("gprfr", 1);
        // commit is synchronous, so the calling thread waits for the file write; every setter in
        // this class does the same.
        ed.commit();
        return this;
    }

    public boolean isGprFirstRun() {
        return (prefs.getInt("gprfr", 0) != 0);
    }

    public CallTipPreferences setIrFull(String irFull) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("irful", irFull);
        ed.commit();
        return this;
    }

    public String getIrFull() {
        return prefs.getString("irful", "");
    }

    public CallTipPreferences setInstallTime(long instt) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("instt", instt);
        ed.commit();
        return this;
    }

    public long getInstallTime() {
        // 0 means no install time has been stored.
        return prefs.getLong("instt", 0);
    }

    public CallTipPreferences setInviteUid(String uid) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("inuid", uid);
        ed.commit();
        return this;
    }

    public String getInviteUid() {
        return prefs.getString("inuid", "");
    }

    /**
     * Sets the banner tip position.
     */
    public CallTipPreferences setBannerTipPos(int pos) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("tipbp", pos);
        ed.commit();
        return this;
    }

    public int getBannerTipPos() {
        // Each tip position reads as 0 until it is first set.
        return prefs.getInt("tipbp", 0);
    }

    public CallTipPreferences setGroupTipPos(int pos) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("tipgp", pos);
        ed.commit();
        return this;
    }

    public int getGroupTipPos() {
        return prefs.getInt("tipgp", 0);
    }

    /**
     * Sets the interstitial tip position.
     */
    public CallTipPreferences setInterstitialTipPos(int pos) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("tipif", pos);
        ed.commit();
        return this;
    }

    public int getInterstitialTipPos() {
        return prefs.getInt("tipif", 0);
    }


}
