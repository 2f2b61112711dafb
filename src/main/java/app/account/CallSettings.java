/*
 * Stores credentials, SIP login, invite, ad, credit, country, balance and check-date settings in
 * the "call_setting" shared preferences file. Every setter stages its value on one editor kept by
 * the instance and returns this for chaining. Nothing is written until commit runs, and the
 * getters read only committed values. Arrays are flattened to '_'-joined strings by putIntArray
 * and putStringArray and split back by the matching getters. create must run before getInstance
 * returns anything but null.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;

import me.freecall.callindia.CallIndiaApplication;

import net.whatscall.freecall.R;

import app.device.TimeUtil;

public class CallSettings {
    /**
     * Set only by the first create call, so context arguments passed to later calls are ignored.
     */
    protected static CallSettings instance;

    protected Context context;
    protected SharedPreferences prefs;
    /**
     * One editor is shared by every setter. Staged changes reach the getters only after commit, so
     * a read-modify-write such as nextSlot must be committed before it is repeated.
     */
    protected SharedPreferences.Editor editor;

    protected CallSettings(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("call_setting", 0);
        editor = prefs.edit();
    }

    public static CallSettings create(Context context) {
        if (instance == null) {
            instance = new CallSettings(context);
        }
        return instance;
    }

    /**
     * Returns null until create has been called.
     */
    public static CallSettings getInstance() {
        return instance;
    }

    // Credentials
    public CallSettings setCredentials(String token, String uid) {
        // Token and user id are staged together but read back separately; each defaults to an
        // empty string when never committed.
        editor.putString("tkn", token);
        editor.putString("uid", uid);
        return this;
    }

    public String getToken() {
        return prefs.getString("tkn", "");
    }

    public String getUserId() {
        return prefs.getString("uid", "");
    }

    // Settings for SIP server
    public CallSettings setSipIp(String sipIp) {
        return putString("sipip", sipIp);
    }

    /**
     * Reads through getString, which is a plain prefs.getString with the given default.
     */
    public String getSipIp() {
        return getString("sipip", "");
    }

    public CallSettings setSipUser(String user) {
        editor.putString("suu", user);
        return this;
    }

    public String getSipUser() {
        return prefs.getString("suu", "");
    }

    public CallSettings setSipPassword(String password) {
        editor.putString("spd", password);
        return this;
    }

    public String getSipPassword() {
        return prefs.getString("spd", "");
    }

    public CallSettings setInviteCount(int count) {
        editor.putInt("itcnt", count);
        return this;
    }

    public int getInviteCount() {
        return prefs.getInt("itcnt", 0);
    }

    public CallSettings setInviteRid(String rid) {
        editor.putString("itrid", rid);
        return this;
    }

    public String getInviteRid() {
        String rid = prefs.getString("itrid", "");
        // A stored "0" is returned as "", so callers see the same value for a zero id and for one
        // never set.
        if (TextUtils.equals(rid, "0")) {
            // Zero rid not used, means empty
            rid = "";
        }
        return rid;
    }

    // Settings for rate
    public CallSettings setRate(int rate) {
        editor.putInt("rate", rate);
        return this;
    }

    public int getRate() {
        return prefs.getInt("rate", 0);
    }

    // Settings for email
    public CallSettings setEmail(String email) {
        editor.putString("email", email);
        return this;
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    // Settings for phone
    public CallSettings setPhone(String phone) {
        editor.putString("phone", phone);
        return this;
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    // Slots
    public CallSettings setSlot(int slot) {
        final String prefix = "slot";
        // The key embeds TimeUtil.getToday(), so each value returned by that method keeps its own
        // counter. When that value changes, getSlot starts again from the default 0, and the older
        // keys stay in the file.
        String key = prefix + TimeUtil.getToday();
        editor.putInt(key, slot);
        return this;
    }

    public int getSlot() {
        final String prefix = "slot";
        String key = prefix + TimeUtil.getToday();
        return prefs.getInt(key, 0);
    }

    public CallSettings nextSlot() {
        // Reads the committed count, so two nextSlot calls without a commit between them stage the
        // same value: with 3 committed, both stage 4.
        int slot = getSlot();
        return setSlot(slot + 1);
    }

    public CallSettings setSlotAdt(int sladt) {
        return putInt("sladt", sladt);
    }

    public int getSlotAdt() {
        return getInt("sladt", 0);
    }

    // Ad probability settings
    public CallSettings setAdProbs(int[] adProbs) {
        return putIntArray("adprb", adProbs);
    }

    public int[] getAdProbs() {
        return getIntArray("adprb");
    }

    public CallSettings setNextAdTime(int time) {
        return putInt("nadst", time);
    }

    public int getNextAdTime() {
        // Defaults to 5 when no value has been stored.
        return getInt("nadst", 5);
    }

    public CallSettings setAdRewardShown(boolean shown) {
        return putBoolean("ardsh", shown);
    }

    public boolean isAdRewardShown() {
        return getBoolean("ardsh", false);
    }

    public boolean isAdLoaded() {
        return getBoolean("adlc", false);
    }

    // Recommend probability settings
    public CallSettings setRcProbs(int[] rcProbs) {
        return putIntArray("rcprb", rcProbs);
    }

    public int[] getRcProbs() {
        return getIntArray("rcprb");
    }

    public CallSettings setRfcProb(int rfcProb) {
        return putInt("rfcpb", rfcProb);
    }

    public int getRfcProb() {
        return getInt("rfcpb", 0);
    }

    // Recommended/common countries
    public CallSettings setRecommendedCountries(String[] rcmcc) {
        return putStringArray("rcmcc", rcmcc);
    }

    public String[] getRecommendedCountries() {
        return getStringArray("rcmcc");
    }

    public CallSettings setRecommendReserved(String rcrvd) {
        return putString("rcrvd", rcrvd);
    }

    public String getRecommendReserved() {
        return getString("rcrvd", "");
    }

    // Package names
    public CallSettings setPackageNames(String[] packn) {
        return putStringArray("packn", packn);
    }

    public String[] getPackageNames() {
        return getStringArray("packn");
    }

    // Country name
    public CallSettings setCountryName(String cname) {
        return putString("cname", cname);
    }

    public String getCountryName() {
        // The default is resolved from resources on every call and needs the application object
        // returned by CallIndiaApplication.getAppContext().
        return getString("cname", CallIndiaApplication.getAppContext().getString(R.string.default_country_name));
    }

    public CallSettings setSignCredits(int[] sgncs) {
        return putIntArray("sgncs", sgncs);
    }

    public int[] getSignCredits() {
        return getIntArray("sgncs");
    }

    public CallSettings setRestoreCredit(int rrcit) {
        return putInt("rrcit", rrcit);
    }

    public int getRestoreCredit() {
        return getInt("rrcit", 0);
    }

    public CallSettings setVideoCredit(int rvcit) {
        return putInt("rvcit", rvcit);
    }

    public int getVideoCredit() {
        return getInt("rvcit", 0);
    }

    // Flag for invite users enabled
    public boolean isInviteEnabled() {
        // Unlike the other flags here, invites count as enabled until false is stored.
        return prefs.getBoolean("iteab", true);
    }

    public CallSettings setInviteEnabled(boolean enabled) {
        editor.putBoolean("iteab", enabled);
        return this;
    }

    // Install source
    public CallSettings setInviteSource(String src) {
        return putString("isrc", src);
    }

    public String getInviteSource() {
        // Defaults to the string "0", not to an empty string.
        return getString("isrc", "0");
    }

    // Check count
    public CallSettings setCheckCount(int count) {
        editor.putInt("ckcnt", count);
        return this;
    }

    public int getCheckCount() {
        return prefs.getInt("ckcnt", 0);
    }

    // Check date, stored as year-month-day
    public CallSettings setCheckDate(Calendar date) {
        // Calendar.MONTH is zero-based, so one is added. A March date (MONTH 2) is stored with
        // month 3, without zero padding, and getCheckDate subtracts the one again.
        String s = date.get(Calendar.YEAR) + "-" +
                (date.get(Calendar.MONTH) + 1) + "-" +
                date.get(Calendar.DATE);
        editor.putString("ckdt", s);
        return this;
    }

    /**
     * Stored as given; getCheckDate can read it back only if it holds three '-'-separated integers
     * in year-month-day order.
     */
    public CallSettings setCheckDateString(String s) {
        editor.putString("ckdt", s);
        return this;
    }

    public Calendar getCheckDate() {
        String	s = prefs.getString("ckdt", "");
        Calendar date = null;
        if ((s != null) && (s.length() != 0)) {
            String[] ss = s.split("-");
            // A string that does not split into exactly three parts yields null, just as an empty
            // or missing one does.
            if (ss.length != 3) {
                return null;
            }
            date = Calendar.getInstance();
            // set(year, month, day) keeps the hour, minute and second from Calendar.getInstance(),
            // so the result carries the time of this call; the month is made zero-based again.
            date.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2]));
        }
        return date;
    }

    // Balance
    public CallSettings setBalance(int balance) {
        editor.putInt("blc", balance);
        return this;
    }

    public int getBalance() {
        return prefs.getInt("blc", 0);
    }

    public CallSettings setPhoneCountry(String spcty) {
        return putString("spcty", spcty);
    }

    /**
     * The country of the phone to bind; until one is picked, the calling country.
     */
    public String getPhoneCountry() {
        // The default is evaluated on every call, so getCountryName and its resource lookup run
        // even when a phone country is stored.
        return getString("spcty", getCountryName());
    }

    // Invite balance
    public CallSettings setInviteBalance(int balance) {
        editor.putInt("itblc", balance);
        return this;
    }

    public int getInviteBalance() {
        return prefs.getInt("itblc", 0);
    }

    // Some utility methods below

    public CallSettings putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public CallSettings putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public int getInt(String key, int dft) {
        return prefs.getInt(key, dft);
    }

    public boolean getBoolean(String key, Boolean dft) {
        return prefs.getBoolean(key, dft);
    }

    public CallSettings putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public long getLong(String key, long dft) {
        return prefs.getLong(key, dft);
    }

    /**
     * Joins the values with '_', so {3, 0, 7} becomes "3_0_7". Null and an empty array both store
     * "", which getIntArray returns as null.
     */
    public CallSettings putIntArray(String key, int[] value) {
        String s = "";
        if (value != null) {
            for (int i = 0; i < value.length; ++i) {
                if (i != 0) {
                    s += "_";
                }
                s += value[i];
            }
        }
        editor.putString(key, s);
        return this;
    }

    /**
     * Splits the stored string on '_' and parses each piece with Integer.parseInt; an empty or
     * missing value gives null, not an empty array.
     */
    public int[] getIntArray(String key) {
        String s = prefs.getString(key, "");
        if (s.length() > 0) {
            String[] ss = s.split("_");
            int[] int_s = new int[ss.length];
            for (int i = 0; i < ss.length; ++i) {
                int_s[i] = Integer.parseInt(ss[i]);
            }
            return int_s;
        }
        return null;
    }

    public CallSettings putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public String getString(String key, String dft) {
        return prefs.getString(key, dft);
    }

    /**
     * Uses the same '_' joining as putIntArray, so an element that itself contains '_' comes back
     * from getStringArray as several elements.
     */
    public CallSettings putStringArray(String key, String[] value) {
        String s = "";
        if (value != null) {
            for (int i = 0; i < value.length; ++i) {
                if (i != 0) {
                    s += "_";
                }
                s += value[i];
            }
        }
        editor.putString(key, s);
        return this;
    }

    /**
     * Returns null for an empty or missing value; otherwise it returns a new array of the
     * '_'-separated pieces.
     */
    public String[] getStringArray(String key) {
        String s = prefs.getString(key, "");
        if (s.length() > 0) {
            String[] ss = s.split("_");
            String[] string_s = new String[ss.length];
            for (int i = 0; i < ss.length; ++i) {
                string_s[i] = ss[i];
            }
            return string_s;
        }
        return null;
    }

    /**
     * Writes every value staged on the shared editor since the last commit;
     * SharedPreferences.Editor.commit blocks until the write finishes, and only then do the
     * getters see the new values.
     */
    public void commit() {
        editor.commit();
    }
}
