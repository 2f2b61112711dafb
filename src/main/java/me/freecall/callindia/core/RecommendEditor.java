/*
 * Persists prompt states, an inviter uid, the install time and per-install random values in a
 * private SharedPreferences file, behind a singleton built with the first context passed. Each
 * setter writes one key with a synchronous commit and returns this, so calls can chain. Getters
 * return defaults when a key is unset: 0 for statuses and install time, "" for the uid.
 * getLocalProbForever draws a value once per key and replays it afterwards, so a device stays in
 * the same bucket across launches.
 */
package me.freecall.callindia.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class RecommendEditor {

    protected static final String CONFIG_FILE_NAME = "call_tip";

    // 推荐Bing Phone Number的提示状态
    protected static final String CONFIG_KEY_TIP_BIND_PHONE = "tipbp";
    // 绑定Google_play$5的提示状态
    protected static final String CONFIG_KEY_TIP_GOOGLE_PLAY_FIVE_STAR = "tipgp";
    // 绑定INVITE_FRIENDS的提示状态
    protected static final String CONFIG_KEY_TIP_INVITE_FRIENDS = "tipif";

    // Google Play Reffer
    protected static final String CONFIG_KEY_GOOGLE_PLAY_REFFER = "gprfe";

    protected static final String CONFIG_KEY_INVITATION_UID = "inuid";
    // 安装时间
    protected static final String CONFIG_KEY_INSTALL_TIME = "instt";
    // 本地保存的随机概率值 (0-99)
    protected static final String CONFIG_KEY_INSTALL_RECOMMEND_PROB = "istrp";
    // 本地保存的随机概率值 (0-99)
    protected static final String CONFIG_KEY_INSTALL_FREECALL_PROB = "ifcpb";

    protected static RecommendEditor sRecommendEditor;

    protected Context mContext;
    protected SharedPreferences mSharedPref;

    protected RecommendEditor(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the "call_tip" file.
        mSharedPref = mContext.getSharedPreferences(CONFIG_FILE_NAME, 0);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static RecommendEditor createInstance(Context context) {
        if (sRecommendEditor == null) {
            sRecommendEditor = new RecommendEditor(context);
        }
        return sRecommendEditor;
    }

    public static RecommendEditor getInstance() {
        return sRecommendEditor;
    }

    public RecommendEditor setTipBindPhoneNumber(int status) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(CONFIG_KEY_TIP_BIND_PHONE, status);
        // commit writes to disk before returning, blocking the calling thread; its boolean result
        // is ignored.
        editor.commit();

        return this;
    }

    public int getTipBindPhoneNumber() {
        return mSharedPref.getInt(CONFIG_KEY_TIP_BIND_PHONE, 0);
    }


    public RecommendEditor setTipGooglePlayFiveStar(int status) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(CONFIG_KEY_TIP_GOOGLE_PLAY_FIVE_STAR, status);
        editor.commit();

        return this;
    }

    public int getTipGooglePlayFiveStar() {
        return mSharedPref.getInt(CONFIG_KEY_TIP_GOOGLE_PLAY_FIVE_STAR, 0);
    }

    public RecommendEditor setInvitationUid(String inviterUid) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(CONFIG_KEY_INVITATION_UID, inviterUid);
        editor.commit();

        return this;
    }

    public String getInvitationUid() {
        return mSharedPref.getString(CONFIG_KEY_INVITATION_UID, "");
    }

    /**
     * Stored in milliseconds; getInstallTime returns 0 when nothing was recorded.
     */
    public RecommendEditor setInstallTime(long timeMs) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(CONFIG_KEY_INSTALL_TIME, timeMs);
        editor.commit();
        return this;
    }

    public long getInstallTime() {
        return mSharedPref.getLong(CONFIG_KEY_INSTALL_TIME, 0);
    }


    public RecommendEditor setTipInviteFriend(int status) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(CONFIG_KEY_TIP_INVITE_FRIENDS, status);
        editor.commit();
        return this;
    }

    public int getTipInviteFriend() {
        return mSharedPref.getInt(CONFIG_KEY_TIP_INVITE_FRIENDS, 0);
    }

    public int getInstallRecommendLocalProb() {
        return getLocalProbForever(CONFIG_KEY_INSTALL_RECOMMEND_PROB);
    }

    public int getInstallFreecallLocalProb() {
        return getLocalProbForever(CONFIG_KEY_INSTALL_FREECALL_PROB);
    }

    /**
     * -1 lies outside the 0 to 99 range, so it marks a key never drawn. Example: the first call
     * draws 37 and stores it, and every later call returns 37 without drawing again.
     */
    public int getLocalProbForever(String configKey) {
        int iProb = mSharedPref.getInt(configKey, -1);
        if (iProb == -1) {
            // first get probability;
            iProb = new Random().nextInt(100);
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putInt(configKey, iProb);
            editor.commit();
        }
        return iProb;
    }

    public boolean isDoneGooglePlayReffer() {
        // Any nonzero stored value counts as done; setGooglePlayRefferDone writes 1.
        int status = mSharedPref.getInt(CONFIG_KEY_GOOGLE_PLAY_REFFER, 0);
        return (status != 0);
    }

    public RecommendEditor setGooglePlayRefferDone() {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(CONFIG_KEY_GOOGLE_PLAY_REFFER, 1);
        editor.commit();

        return this;
    }
}
