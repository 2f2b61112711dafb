/*
 * Stores the SIP server address, SIP URI, password and caller number in a private
 * SharedPreferences file and reads them back with defaults. One shared instance is made by
 * createInstance and later fetched with getInstance; each setter writes its value at once and
 * returns the same editor so calls can be chained.
 */
package com.synevan.sipsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import net.whatscall.freecall.R;

public class SipConfigEditor  {

    /**
     * Set only by the first createInstance call; getInstance returns null until then.
     */
    protected static SipConfigEditor sConfigEditor;
    protected Context mContext;
    protected SharedPreferences mSharedPref;

    protected final static String CONFIG_FILE_NAME = "sip_cfg";
    protected final static String CONFIG_KEY_SIP_IP = "spip";
    protected final static String CONFIG_KEY_SIP_URI = "spuri";
    protected final static String CONFIG_KEY_PASSWORD = "pwd";
    /**
     * 捕获端显示号码时A端呼叫的号码
     */
    protected final static String CONFIG_KEY_CALLER_NUMBER = "crnum";

    protected SipConfigEditor(Context context) {
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        mSharedPref = mContext.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the first instance and ignore the context passed in, so the stored
     * context is always the first caller's.
     */
    public static SipConfigEditor createInstance(Context context) {
        if (sConfigEditor == null) {
            sConfigEditor = new SipConfigEditor(context);
        }
        return sConfigEditor;
    }

    public static SipConfigEditor getInstance() {
        return sConfigEditor;
    }

    public SipConfigEditor setSipIp(String sipIp) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(CONFIG_KEY_SIP_IP, sipIp);
        // commit() writes to disk synchronously before returning; its boolean result is not
        // checked.
        editor.commit();
        return this;
    }

    public String getSipIp() {
        // Unlike the other getters, the fallback comes from a string resource, not an empty
        // string.
        return mSharedPref.getString(CONFIG_KEY_SIP_IP, mContext.getString(R.string.default_sip_ip));
    }

    public SipConfigEditor setSipUri(String sipUri) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(CONFIG_KEY_SIP_URI, sipUri);
        editor.commit();
        return this;
    }

    public String getSipUri() {
        return mSharedPref.getString(CONFIG_KEY_SIP_URI, "");
    }

    public SipConfigEditor setSipPassword(String password) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(CONFIG_KEY_PASSWORD, password);
        editor.commit();
        return this;
    }

    public String getSipPassword() {
        return mSharedPref.getString(CONFIG_KEY_PASSWORD, "");
    }

    public SipConfigEditor setCallerNumber(String number) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(CONFIG_KEY_CALLER_NUMBER, number);
        editor.commit();
        return this;
    }

    public String getCallerNumber() {
        return mSharedPref.getString(CONFIG_KEY_CALLER_NUMBER, "");
    }

}
