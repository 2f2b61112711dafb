/*
 * Wraps the app's private "call_setting" SharedPreferences in a process-wide singleton with typed
 * getters and setters. createInstance must run once with a Context before getInstance is used;
 * until then getInstance returns null. Every setter writes to one shared editor and returns this
 * so calls can chain, and nothing is stored until commit. Getters read the stored preferences, so
 * they see only committed values. Arrays are saved as one string joined with "_" and split back on
 * read, with an empty string standing for a null or empty array.
 */
package me.freecall.callindia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Random;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.util.TimeFormat;

public class ConfigEditor {
    /**
     * Created by the first createInstance call and never replaced; later calls ignore their
     * Context.
     */
    protected static ConfigEditor sConfigEditor = null;

    protected Context mContext;
    protected SharedPreferences mSharedPref;
    /**
     * One editor is reused for the object's whole life, so changes from different callers pile up
     * until any of them calls commit, which writes them all.
     */
    protected SharedPreferences.Editor mEditor;

    protected static final String CONFIG_KEY_TOKEN = "tkn";
    protected static final String CONFIG_KEY_UID = "uid";
    protected static final String CONFIG_KEY_PHONE = "phone";
    protected static final String CONFIG_KEY_EMAIL = "email";
    protected static final String CONFIG_KEY_BALANCE = "blc";
    protected static final String CONFIG_KEY_RATE = "rate";
    protected static final String CONFIG_KEY_SIP_USERNAME = "suu";
    protected static final String CONFIG_KEY_SIP_PASSWORD = "spd";
    protected static final String CONFIG_KEY_SLOT_CLICK_COUNT = "slot";
    protected static final String CONFIG_KEY_CHECKIN_COUNT = "ckcnt";
    protected static final String CONFIG_KEY_CHECKIN_DATA = "ckdt";
    protected static final String CONFIG_KEY_COUNTRY_NAME = "cname";
    protected static final String CONFIG_KEY_LAST_AD_CLICK = "adlc";
    protected static final String CONFIG_KEY_INVITE_COUNT = "itcnt";
    protected static final String CONFIG_KEY_INVITE_BALANCE = "itblc";
    protected static final String CONFIG_KEY_INVITER_UID = "itrid";
    protected static final String CONFIG_KEY_INVITEE_ENABLE = "iteab";
    protected static final String CONFIG_KEY_NATIVE_AD_SHOW_TIME = "nadst";

    protected static final String CONFIG_KEY_TIP_CLICK_MCC = "rcmcc";
    protected static final String CONFIG_KEY_TIP_CLICK_PROB = "rcprb";
    protected static final String CONFIG_KEY_AD_PROB = "adprb";
    protected static final String CONFIG_KEY_INSTALL_SOURCE = "isrc";
    protected static final String CONFIG_KEY_SIP_IP = "sipip";
    protected static final String CONFIG_KEY_SLOT_AD_TYPE = "sladt";
    protected static final String CONFIG_KEY_INSTALL_RECOMMEND = "inrec";
    protected static final String CONFIG_KEY_PACKAGE_NAME = "packn";
    public static final String CONFIG_KEY_AD_DISABLE_TIME = "addt";
    public static final String CONFIG_KEY_AD_DISABLE_INTERVAL = "addv";
    protected static final String CONFIG_KEY_RECOMMEND_FREECALL = "rfcpb";
    protected static final String CONFIG_KEY_AUTO_RECORDING_SWITCH = "ardsh";

    protected static final String CONFIG_KEY_SIGN_CREDITS = "sgncs";

    public static final String CONFIG_KEY_AD_SHOW_COUNT = "adscs";
    public static final String CONFIG_KEY_AD_CLICK_COUNT = "adccs";

    public static final String CONFIG_KEY_SET_PHONE_COUNTRY = "spcty";
    public static final String CONFIG_KEY_LANGUAGE = "lolan";

    public static final String CONFIG_KEY_ADX_KIND = "adxkd";
    public static final String CONFIG_KEY_ADX_KIND_LOCAL_PROB = "adxlp";

    /**
     * Name of the preferences file; reading under another name would start from empty settings.
     */
    protected static final String CONFIG_FILE_NAME = "call_setting";

    /**
     * Protected, so instances come only from createInstance or a subclass.
     */
    protected ConfigEditor(Context context) {
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    public static ConfigEditor createInstance(Context context) {
        if (sConfigEditor == null) {
            sConfigEditor = new ConfigEditor(context);
        }

        return sConfigEditor;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static ConfigEditor getInstance(){
        return sConfigEditor;
    }

    public void commit(){
        // commit writes synchronously and blocks the calling thread until the file is written.
        mEditor.commit();
    }

    public ConfigEditor setTokenAndUid(String token, String uid){
        // Token and uid go into the same pending editor, so one commit stores both.
        mEditor.putString(CONFIG_KEY_TOKEN, token);
        mEditor.putString(CONFIG_KEY_UID, uid);
        return this;
    }

    public String getToken(){
        // Missing values read as "" here and in getUid, getEmail and getPhone.
        return mSharedPref.getString(CONFIG_KEY_TOKEN, "");
    }

    public String getUid(){
        return mSharedPref.getString(CONFIG_KEY_UID, "");
    }

    public ConfigEditor setEmail(String email){
        mEditor.putString(CONFIG_KEY_EMAIL, email);
        return this;
    }

    public String getEmail(){
        return mSharedPref.getString(CONFIG_KEY_EMAIL, "");
    }

    public ConfigEditor setPhone(String phone){
        mEditor.putString(CONFIG_KEY_PHONE, phone);
        return this;
    }

    public String getPhone(){
        return mSharedPref.getString(CONFIG_KEY_PHONE, "");
    }

    public ConfigEditor setSipUserName(String userName){
        mEditor.putString(CONFIG_KEY_SIP_USERNAME, userName);
        return this;
    }

    public String getSipUserName(){
        String userName = mSharedPref.getString(CONFIG_KEY_SIP_USERNAME, "");

        return userName;
    }

    public ConfigEditor setSipPassword(String password){
        mEditor.putString(CONFIG_KEY_SIP_PASSWORD, password);
        return this;
    }

    public String getSipPassword(){
        String sipPassword = mSharedPref.getString(CONFIG_KEY_SIP_PASSWORD, "");

        return sipPassword;
    }

    public ConfigEditor setBalance(int balance){
        mEditor.putInt(CONFIG_KEY_BALANCE, balance);
        return this;
    }

    public int getBalance(){
        int balanceValue = mSharedPref.getInt(CONFIG_KEY_BALANCE, 0);
        return balanceValue;
    }

    public ConfigEditor setRate(int r){
        mEditor.putInt(CONFIG_KEY_RATE, r);
        return this;
    }

    public int getRate(){
        return mSharedPref.getInt(CONFIG_KEY_RATE, 0);
    }

    public int getSlotTodayClickCount(){
        // The key has today's date from TimeFormat appended, so each day counts from 0 under a new
        // key, and earlier days' keys stay in the file.
        String strKey = CONFIG_KEY_SLOT_CLICK_COUNT + TimeFormat.getToday();
        int value = mSharedPref.getInt(strKey, 0);
        return value;
    }

    public ConfigEditor setSlotTodayClickCount(int count) {
        String strKey = CONFIG_KEY_SLOT_CLICK_COUNT + TimeFormat.getToday();
        mEditor.putInt(strKey, count);

        return this;
    }

    public ConfigEditor incSlotTodayClickCount(){
        // Reads the committed count and adds 1; commit after each call so that the next call sees
        // the new value.
        int todayCount = getSlotTodayClickCount();
        setSlotTodayClickCount(todayCount + 1);
        return this;
    }

    public ConfigEditor setCheckinCount(int count){
        mEditor.putInt(CONFIG_KEY_CHECKIN_COUNT, count);
        return this;
    }

    public int getCheckinCount(){
        return mSharedPref.getInt(CONFIG_KEY_CHECKIN_COUNT, 0);
    }

    /**
     * Stored as year-month-day without padding. Calendar.MONTH is zero-based, so month index 2 is
     * stored as 3, and getCheckinData subtracts 1 again.
     */
    public ConfigEditor setCheckinDate(Calendar dt){
        String strData = "";
        int year = dt.get(Calendar.YEAR);
        int month = dt.get(Calendar.MONTH) + 1;
        int day = dt.get(Calendar.DAY_OF_MONTH);
        strData = year + "-" + month + "-" + day;

        mEditor.putString(CONFIG_KEY_CHECKIN_DATA, strData);
        return this;
    }

    /**
     * The string must follow the same year-month-day form for getCheckinData to read it back.
     */
    public ConfigEditor setCheckinDate(String strData){

        mEditor.putString(CONFIG_KEY_CHECKIN_DATA, strData);
        return this;
    }

    /**
     * Returns null when nothing is stored or the text does not split into three parts. A part that
     * is not a number makes Integer.parseInt throw NumberFormatException. Only the date fields are
     * set, so the returned Calendar keeps the current time of day.
     */
    public Calendar getCheckinData(){
        String strData = mSharedPref.getString(CONFIG_KEY_CHECKIN_DATA, "");
        if (strData == null || strData.length() == 0) return null;

        String strDatas[] = strData.split("-");
        if (strDatas.length != 3) return null;

        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(strDatas[0]), Integer.parseInt(strDatas[1]) - 1, Integer.parseInt(strDatas[2]));

        return c;
    }

    public String getSelectedCountryName(){
        // Falls back to the default_country_name resource when no country has been chosen.
        String strCountry = getString(CONFIG_KEY_COUNTRY_NAME, CallIndiaApplication.getContext().getString(R.string.default_country_name));
        return strCountry;
    }

    public ConfigEditor setSelectedCountryName(String strCountry){
        return putString(CONFIG_KEY_COUNTRY_NAME, strCountry);
    }

    public String getSetPhoneCountryName(){
        // Falls back to the selected country, and through it to the resource default.
        String strCountry = getString(CONFIG_KEY_SET_PHONE_COUNTRY, getSelectedCountryName());
        return strCountry;
    }

    public ConfigEditor SetSetPhoneCountryName(String strCountry){
        return putString(CONFIG_KEY_SET_PHONE_COUNTRY, strCountry);
    }

    public boolean getLastInterstitialAdClick(){
        return mSharedPref.getBoolean(CONFIG_KEY_LAST_AD_CLICK, false);

    }

    public ConfigEditor setLastInterstitialAdClick(boolean bLastClick){
        mEditor.putBoolean(CONFIG_KEY_LAST_AD_CLICK, bLastClick);
        return this;
    }

    public ConfigEditor setInviteCount(int inviteCount){
        mEditor.putInt(CONFIG_KEY_INVITE_COUNT, inviteCount);
        return this;
    }

    public int getInviteCount(){
        int value = mSharedPref.getInt(CONFIG_KEY_INVITE_COUNT, 0);
        return value;
    }

    public ConfigEditor setInviteBalance(int iBalance){
        mEditor.putInt(CONFIG_KEY_INVITE_BALANCE, iBalance);
        return this;
    }

    public int getInviteBalance(){
        return mSharedPref.getInt(CONFIG_KEY_INVITE_BALANCE, 0);
    }

    public ConfigEditor setInviterUid(String uid){
        mEditor.putString(CONFIG_KEY_INVITER_UID, uid);
        return this;
    }

    public String getInviterUid(){
        String uid = mSharedPref.getString(CONFIG_KEY_INVITER_UID, "");
        // A stored "0" counts as no inviter, so callers get "" for both cases.
        if (TextUtils.equals(uid, "0")){
            return "";
        } else {
            return uid;
        }
    }

    // default is open, and enable the invitee.
    public ConfigEditor setInviteeEnable(boolean bEnable){
        mEditor.putBoolean(CONFIG_KEY_INVITEE_ENABLE, bEnable);
        return this;
    }

    public boolean getInviteeEnable(){
        // True when the value was never set.
        return mSharedPref.getBoolean(CONFIG_KEY_INVITEE_ENABLE, true);

    }

    public String getInstallSource(){
        // Returns "0" when no source has been stored.
        return getString(CONFIG_KEY_INSTALL_SOURCE, "0");
    }

    public ConfigEditor setInstallSource(String isource){
        return putString(CONFIG_KEY_INSTALL_SOURCE, isource);
    }

    public ConfigEditor setTipClickMcc(String[] tipClickMcc){
        // Joins the codes the same way putStringArray does; a null or empty array stores "", which
        // getTipClickMcc reads back as null.
        String value = "";
        if (tipClickMcc!=null){
            for (int i = 0; i < tipClickMcc.length; i ++){
                if (i != 0){
                    value += "_";
                }

                value += tipClickMcc[i];
            }
        }

        mEditor.putString(CONFIG_KEY_TIP_CLICK_MCC, value);
        return this;
    }

    public String[] getTipClickMcc(){
        String value =  mSharedPref.getString(CONFIG_KEY_TIP_CLICK_MCC, "");
        // Returns null for "", otherwise the parts split on "_".
        if (value.length() > 0){
            String strMcces[] = value.split("_");
            return strMcces;
        } else {
            return null;
        }
    }

    public ConfigEditor setAdProb(int[] arr){
        return putIntArray(CONFIG_KEY_AD_PROB, arr);
    }

    public int[] getAdProb(){
        return getIntArray(CONFIG_KEY_AD_PROB);
    }

    public ConfigEditor setTipClickProb(int[] arr){
        return putIntArray(CONFIG_KEY_TIP_CLICK_PROB, arr);
    }

    public int[] getTipClickProb(){
        return getIntArray(CONFIG_KEY_TIP_CLICK_PROB);
    }

    public ConfigEditor setSipIp(String sip){
        return putString(CONFIG_KEY_SIP_IP, sip);
    }

    public String getSipIp(){
        return getString(CONFIG_KEY_SIP_IP, "");
    }

    public ConfigEditor setNativeAdShowTime(int second){
        return putInt(CONFIG_KEY_NATIVE_AD_SHOW_TIME, second);
    }

    public int getNativeAdShowTime(){
        // Returns 5 when the value was never set.
        return getInt(CONFIG_KEY_NATIVE_AD_SHOW_TIME, 5);
    }

    public int getSlotAdType(){
        return getInt(CONFIG_KEY_SLOT_AD_TYPE, 0);
    }

    public ConfigEditor setSlotAdType(int nSlotAdType){
        return putInt(CONFIG_KEY_SLOT_AD_TYPE, nSlotAdType);
    }

    public ConfigEditor setInstallRecommend(int value){
        return putInt(CONFIG_KEY_INSTALL_RECOMMEND, value);
    }

    public int getInstallRecommend(){
        return getInt(CONFIG_KEY_INSTALL_RECOMMEND, 0);
    }

    public ConfigEditor setPackageNames(String[] packageNames){
        return putStringArray(CONFIG_KEY_PACKAGE_NAME, packageNames);
    }

    public String[] getPackageNames(){
        return getStringArray(CONFIG_KEY_PACKAGE_NAME);
    }

    public long getAdDisableTime(){
        return getLong(CONFIG_KEY_AD_DISABLE_TIME, 0);
    }

    public ConfigEditor setAdDisableTime(long msTime){
        return putLong(CONFIG_KEY_AD_DISABLE_TIME, msTime);
    }

    public int getRecommendFreecallProb(){
        return getInt(CONFIG_KEY_RECOMMEND_FREECALL, 0);
    }

    public ConfigEditor setRecommendFreecallProb(int nProb){
        return putInt(CONFIG_KEY_RECOMMEND_FREECALL, nProb);
    }

    public ConfigEditor setAutoRecordingSwitch(boolean bOpen) {
        return putBoolean(CONFIG_KEY_AUTO_RECORDING_SWITCH, bOpen);
    }

    public boolean getAutoRecordingSwitch() {
        return getBoolean(CONFIG_KEY_AUTO_RECORDING_SWITCH, false);
    }

    public ConfigEditor setSignCredits(int[] values) {
        return putIntArray(CONFIG_KEY_SIGN_CREDITS, values);
    }

    public int[] getSignCredits(){
        return getIntArray(CONFIG_KEY_SIGN_CREDITS);
    }

    /**
     * Joins with "_", so {"a","b"} is stored as "a_b". Values must not contain "_", or they come
     * back split into extra entries; null and empty arrays both store "".
     */
    public ConfigEditor putStringArray(String key, String[] values){
        String value = "";
        if (values!=null){
            for (int i = 0; i < values.length; i ++){
                if (i != 0){
                    value += "_";
                }

                value += values[i];
            }
        }

        mEditor.putString(key, value);
        return this;
    }

    /**
     * "" reads as null. Otherwise the parts are copied into a new array, so "a_b" gives {"a","b"}.
     * String.split drops trailing empty parts, so {"a",""}, stored as "a_", reads back as {"a"}.
     */
    public String[] getStringArray(String key){
        String valueArrayStr =  mSharedPref.getString(key, "");
        if (valueArrayStr.length() > 0){
            String valueArray[] = valueArrayStr.split("_");

            String strReturnValues[] = new String[valueArray.length];
            for (int i = 0; i < valueArray.length; i ++)
                strReturnValues[i] = valueArray[i];

            return strReturnValues;
        } else {
            return null;
        }
    }

    /**
     * {3, 50, 100} is stored as "3_50_100"; a null or empty array stores "", which getIntArray
     * turns into null.
     */
    public ConfigEditor putIntArray(String key, int[] arr){
        String valueArrayStr = "";
        if (arr!=null){
            for (int i = 0; i < arr.length; i ++){
                if (i != 0){
                    valueArrayStr += "_";
                }

                valueArrayStr += arr[i];
            }
        }

        mEditor.putString(key, valueArrayStr);
        return this;
    }

    /**
     * Each part goes through Integer.parseInt, so a value not written by putIntArray can throw
     * NumberFormatException.
     */
    public int[] getIntArray(String key){
        String valueArrayStr =  mSharedPref.getString(key, "");
        if (valueArrayStr.length() > 0){
            String valueArray[] = valueArrayStr.split("_");

            int retIntArray[] = new int[valueArray.length];
            for (int i = 0; i < valueArray.length; i ++)
                retIntArray[i] = Integer.parseInt(valueArray[i]);

            return retIntArray;
        } else {
            return null;
        }
    }

    /**
     * The generic setters let other classes store their own keys, as NoticeLogic does for its
     * notice id and time; they share the same pending editor.
     */
    public ConfigEditor putInt(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    public int getInt(String key, int defValue){
        return mSharedPref.getInt(key, defValue);
    }

    public ConfigEditor putBoolean(String key, Boolean value) {
        mEditor.putBoolean(key, value);
        return this;
    }

    public boolean getBoolean(String key, Boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }


    public ConfigEditor putLong(String key, long value){
        mEditor.putLong(key, value);
        return this;
    }

    public long getLong(String key, long defValue){
        return mSharedPref.getLong(key, defValue);
    }

    public ConfigEditor putString(String key, String value){
        mEditor.putString(key, value);
        return this;
    }

    public String getString(String key, String defValue){
        return mSharedPref.getString(key, defValue);
    }

    // 第一次获取，随机生成一个概率，并保存
    public int getLocalProbForever(String configKey){
        // -1 marks "not drawn yet". nextInt(100) gives 0 to 99, so a stored value is never -1, and
        // the draw happens only once until the preferences are cleared.
        int nProb = mSharedPref.getInt(configKey, -1);
        if (nProb == -1){
            nProb = new Random().nextInt(100);

            // A separate editor commits just this value at once and leaves any pending changes in
            // mEditor uncommitted.
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putInt(configKey, nProb);
            editor.commit();
        }

        return nProb;
    }

}
