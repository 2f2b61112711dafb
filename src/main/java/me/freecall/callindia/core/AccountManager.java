/*
 * Holds the signed-in account's state (uid, token, balance, SIP credentials and server-driven ad
 * and config values) as one shared instance, and sits between calling code and AccountService.
 * Each do* method forwards a request, usually with the current uid and token, to AccountService.
 * Results come back through onResponse or onFailure with a Bundle whose "event" int selects a
 * handler. The handler parses the JSON body, updates fields, mirrors them to ConfigEditor with
 * commit, and notifies IAccountRequestCallback listeners through callListener. The error code is 0
 * on success, -1 on network failure, -2 on an unusable body, or a server error value.
 * createInstance must run first, and loadInfoFromCofig and loadPhoneBaseData restore the session
 * and device data that later requests send.
 */
package me.freecall.callindia.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.ad.AdManager;
import me.freecall.callindia.logic.InstallConf;
import me.freecall.callindia.util.PhoneInfo;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for manage the account.
 * add listener for account events,
 * add you listener by call addListener, and remove listener by removeListener.
 */
public class AccountManager implements AccountService.AccountServiceCallback {
    //credit types
    public final static int ADD_CREDIT_TYPE_SLOT = 1;
    /**
     * Type codes for doAddCredit. handleAddCredit reports ADD_CREDIT_TYPE_SLOT to listeners in
     * every success case, whatever type the request carried.
     */
    public final static int ADD_CREDIT_TYPE_INVITE = 3;
    public final static int ADD_CREDIT_TYPE_INTERSTITAIL_REWARD = 5;
    public final static int ADD_CREDIT_TYPE_REWARDED_VIDEO = 6;

    /**
     * Tag callListener uses when the Bundle is null or has no "caller_tag". Listeners compare it
     * in isNeedCallback to decide whether an event is theirs.
     */
    public final static int DEFAULT_TAG_VALUE = 0;

    /**
     * Server error values. Handlers that read the body with getResponseBodyNoAnalysis, such as
     * handleBindPhone, pass the server's nonzero "error" through to listeners unchanged, so these
     * values can appear as errorCode there.
     */
    public final static int ERROR_CODE_TOKEN_INVALID = 5;
    public final static int ERROR_CODE_PHONE_HAS_BEEN_USED = 18;

    //notice that all the modification of the listener set should with the lock
    private Set<IAccountRequestCallback> mListenerSet;
    /**
     * Assigned only by createInstance and read by getInstance. getInstance returns null until
     * createInstance has run once.
     */
    protected static AccountManager sInstance;

    /**
     * Used for string resources in failure messages and for the PhoneInfo lookups in
     * loadPhoneBaseData.
     */
    private Context mContext;
    /**
     * Performs the HTTP requests and calls back onResponse or onFailure on this object, which the
     * constructor registers as its callback.
     */
    private AccountService mAccountService;
    /**
     * Session credentials passed to most do* requests. They are empty until loadInfoFromCofig, a
     * create-account response or a login response fills them, and doLogout empties them again.
     */
    private String mToken;
    private String mUid;
    private String mBindEmail;
    private String mBindPhone;
    /**
     * Replaced by handleGetCallRateInfo with the rate of the most recently looked-up number, as
     * well as by login, account creation and setCallRate.
     */
    private int mCallRate;
    private int mBalance;
    /**
     * mTodayBalance is compared against mTodayLimit in isTodayBalanceLimit. The limit starts at
     * 30000 and only handleRandCredit changes it from a server value; doLogout sets it back to
     * 30000.
     */
    private int mTodayBalance;
    private int mTodayLimit;
    private String mSipUserName;
    private String mSipPassword;

    /**
     * doLoginByEmail keeps the entered address here because handleLoginByEmail copies it into
     * mBindEmail; the login response body is not read for the email.
     */
    private String mTmpEmail = "";
    private String mTmpPhone = "";


    /**
     * Result of the last rand-credit request. handleRandCredit fills these fields, and
     * emptyRandCreditData resets them before each new request and on logout.
     */
    private int mRandCredit;
    private int[] mRewardCredit;
    private int mVideoCredit;
    private int mRemainingRandCount;

    /**
     * Config arrays. They stay null until loadInfoFromCofig or handleGetConfig assigns them, and
     * handleGetConfig also sets them to null when the server sends an empty array.
     */
    private int[] mTipClickProb;
    private int []mAdProb;
    private String[] mTipClickMcc;
    private String mSipIp;
    /**
     * Whether this account may still be credited as an invitee. handleInviteForCredit sets it to
     * false after a successful invite, and the login and account-info handlers reload it from
     * "invitee_enable".
     */
    private boolean mInvteeEnable;
    private String mInvterUid;

    /**
     * Starts at 5 and is replaced only by positive values from the saved config or from
     * handleGetConfig.
     */
    private int mNativeAdShowTime;
    private int mSlotAdType;

    private String[] mPackageNames;
    private int mRecommendFreecallProb;

    /**
     * mMapPhoneToCallRateInfo caches lookups keyed by the phone string the server returns.
     * mMapMccToAdPriority is guarded by synchronizing on the map itself, because handleGetConfig
     * clears and rebuilds it while getAdPriority may be reading it.
     */
    private Map<String, CallRateInfo> mMapPhoneToCallRateInfo;
    private Map<String, List<Integer>> mMapMccToAdPriority;

    /**
     * Device fields built by loadPhoneBaseData and handed to AccountService.setBaseData. It starts
     * as an empty map, so setBaseData never receives null from this class.
     */
    private Map<String, Object> mBaseData;

    //default security level
    private int mSecurityLevel = 2;

    //the default uid value of the server
    protected final static String DEFAULT_EMPTY_UID = "0";

    /**
     * Rate and time zone for one looked-up phone number, created by handleGetCallRateInfo and
     * returned by getCallRateInfo.
     */
    public class CallRateInfo {
        public CallRateInfo(int rate, String timeZone) {
            super();
            this.callRate = rate;
            this.timeZone = timeZone;
        }
        public int callRate;
        public String timeZone;
    }

    /**
     * Protected so subclasses can be instantiated; other callers obtain the instance through
     * createInstance.
     */
    protected AccountManager(Context context) {
        mContext = context;
        // getSecurityLevel is overridable, so a subclass override runs here before that subclass's
        // own fields are initialized and must not depend on them.
        mSecurityLevel = getSecurityLevel();
        mToken = new String();
        mUid = "";
        mBindEmail = "";
        mBindPhone = "";
        mSipUserName = "";
        mSipPassword = "";
        mTodayBalance = 0;
        mTodayLimit = 30000;
        mBalance = 0;
        mCallRate = 0;
        mRandCredit = 0;
        mVideoCredit = 100;
        mRemainingRandCount = 100;
        mTipClickProb = null;
        mAdProb = null;
        mTipClickMcc = null;
        mSipIp = null;
        mInvteeEnable = true;
        mInvterUid = "";
        mNativeAdShowTime = 5;
        mSlotAdType = 0;
        mPackageNames = null;
        mRecommendFreecallProb = 0;
        mBaseData = new HashMap<String, Object>();

        // The service receives the same security level that getResponseBodyNoAnalysis later uses
        // to choose how to read bodies, so the two must stay in agreement.
        mAccountService = new AccountService(mSecurityLevel);
        mAccountService.setCallback(this);
        mListenerSet = new HashSet<IAccountRequestCallback>();
        // Fixed at five slots; handleRandCredit copies at most five server rewards into it.
        mRewardCredit = new int[5];

        mMapPhoneToCallRateInfo = new HashMap<String, CallRateInfo>();
        mMapMccToAdPriority = new HashMap<String, List<Integer>>();
        // Replaces the 0 assigned above with AdManager's default. loadInfoFromCofig and
        // handleGetConfig override it only with nonzero or positive values.
        mSlotAdType = AdManager.getDefaultSlotAdType();
    }
    
    /**
     * creates the instance once; to get the instance afterwards call getInstance
     * @param context
     * @return
     */
    public static AccountManager createInstance(Context context) {
        // A second call returns the existing instance and ignores the new context.
        if (sInstance == null) {
            sInstance = new AccountManager(context);
        }
        return sInstance;
    }

    public static AccountManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized on this, the same lock callListener holds while iterating, so registration from
     * another thread waits until notification ends.
     */
    public synchronized void addListener(IAccountRequestCallback listener) {
        mListenerSet.add(listener);
    }

    /**
     * A listener must not call this or addListener from inside its onResponse. callListener is
     * iterating the HashSet on the same thread, and the reentrant lock does not block that change.
     */
    public synchronized void removeListener(IAccountRequestCallback listener) {
        mListenerSet.remove(listener);
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mBindEmail;
    }

    public int getBalance() {
        return mBalance;
    }

    //get the call rate
    public int getCallRate() {
        return mCallRate;
    }

    public void setCallRate(int callrate) {
        mCallRate = callrate;
    }

    public String getPhone() {
        return mBindPhone;
    }

    public String getSipUserName() {
        return mSipUserName;
    }

    public String getSipPassword() {
        return mSipPassword;
    }

    public int getRandCredit() {
        return mRandCredit;
    }

    /**
     * Returns the internal array itself, so callers see later updates from handleRandCredit and
     * emptyRandCreditData, and writes by callers change the manager's state.
     */
    public int[] getRewardCredit() {
        return mRewardCredit;
    }

    public int getVideoCredit() {
        return mVideoCredit;
    }

    public int getRemainingRandTime() {
        return mRemainingRandCount;
    }

    public int getTodayBalance() {
        return mTodayBalance;
    }

    /**
     * Read from ConfigEditor rather than a field; handleGetInvite stores the value there and
     * doLogout resets it to 0.
     */
    public int getInviteCount() {
        return ConfigEditor.getInstance().getInviteCount();
    }


    public int getInviteBalance() {
        return ConfigEditor.getInstance().getInviteBalance();
    }

    public String getSipIp() {
        return mSipIp;
    }

    /**
     * Like the other array getters, this returns the stored array itself, or null when no config
     * has provided one.
     */
    public String[] getTipClickMcc() {
        return mTipClickMcc;
    }

    public int[] getTipClickProb() {
        return mTipClickProb;
    }

    public int[] getAdProb() {
        return mAdProb;
    }

    //get inviter user id of  app reward
    public String getInviterUid() { return mInvterUid; }

    public boolean getInviteeEnable() { return mInvteeEnable; }

    /**
     * The check is inclusive: with the default limit of 30000, a today balance of exactly 30000
     * already returns true.
     */
    public boolean isTodayBalanceLimit() {
        if (mTodayBalance >= mTodayLimit) {
            return true;
        } else {
            return false;
        }
    }

    public int getNativeAdShowTime(){ return mNativeAdShowTime; }

    public int getSlotAdType() {
        return mSlotAdType;
    }

    /**
     * The key is the phone string from the server response in handleGetCallRateInfo, so a lookup
     * with a differently formatted number can return null.
     */
    public CallRateInfo getCallRateInfo(String phone) {
        return mMapPhoneToCallRateInfo.get(phone);
    }

    public String[] getReportPackageName() {
        return mPackageNames;
    }

    public int getRecommendFreecallProb() {
        return mRecommendFreecallProb;
    }

    /**
     * A null or empty mcc returns null. An mcc with no entry falls back to the list stored under
     * "0", and returns null if that key is missing too. The list returned is the instance held in
     * the map, which can be shared by several mccs.
     */
    public List<Integer> getAdPriority(String mcc) {
        if (mcc == null || mcc.length() == 0) {
            return null;
        }

        synchronized (mMapMccToAdPriority){
            List<Integer> adPriorities = mMapMccToAdPriority.get(mcc);
            if (adPriorities == null) {
                adPriorities = mMapMccToAdPriority.get("0");
            }
            return adPriorities;
        }
    }

    /**
     * Like every do* request, this returns before the server answers; the result reaches listeners
     * later through onResponse or onFailure and callListener.
     */
    public void doCreateAccount() {
        mAccountService.createAccount();
    }

    public void doBindEmail(String email, String password) {
        mAccountService.bindEmail(mUid, mToken, email, password);
    }

    /**
     * The email must be stored before the request because handleLoginByEmail reads mTmpEmail when
     * the answer arrives. An overlapping second login overwrites it.
     */
    public void doLoginByEmail(String email, String password) {
        mTmpEmail = email;
        mAccountService.loginByEmail(email, password);
    }

    public void doBindPhone(String phone) {
        doBindPhone(phone, 0);
    }

    /**
     * The single-argument overload sends force 0. Success and failure both pass the request Bundle
     * on to listeners under event 4.
     */
    public void doBindPhone(String phone, int force) {
        mTmpPhone = phone;
        mAccountService.bindPhone(mUid, mToken, phone, force);
    }

    public void doGetAccountInfo() {
        mAccountService.getAccountInfo(mUid, mToken);
    }

    public void doGetCredit() {
        mAccountService.getCredit(mUid, mToken);
    }

    public void doAddCredit(int type, int eventId){
        mAccountService.addCredit(mUid, mToken, type, eventId);
    }

    public void doSignForCredit(){
        mAccountService.signForCredit(mUid, mToken);
    }

    public void doInviteForCredit(String userId, int eventId) {
        mAccountService.inviteForCredit(mUid, mToken, userId, eventId);
    }

    /**
     * Clearing first means that a failed request leaves zeros rather than the previous result in
     * mRandCredit and mRewardCredit, and 100 in mVideoCredit.
     */
    public void doRandCredit(int payload, boolean vip){
        emptyRandCreditData();
        mAccountService.randCredit(mUid, mToken, payload, vip);
    }

    public void doGetInvite(){
        mAccountService.getInvite(mUid, mToken);
    }

    /**
     * Attachment bytes are sent as one Base64 line (NO_WRAP); null or empty data sends an empty
     * string. The boolean comes straight from AccountService.feedback.
     */
    public boolean doFeedback(String contact, String content, byte[] data) {
        String dataStr = "";
        if (data != null && data.length > 0) {
            dataStr = Base64.encodeToString(data, Base64.NO_WRAP);
        }

        return mAccountService.feedback(mUid, mToken, contact, content, dataStr);
    }

    /**
     * Maps with zero or one entry are rejected with false before any request is made.
     */
    public boolean doReportInfo(Map<String, Object> info) {
        if (info==null || info.size()<=1) {
            return false;
        }
        return mAccountService.reportInfo(mUid, mToken, info);
    }

    /**
     * Clears the session fields and writes the cleared values to ConfigEditor, together with
     * zeroed checkin, invite and slot counters. Config-derived values such as the ad
     * probabilities, SIP IP and ad priorities are kept. mRemainingRandCount is set to 150, while
     * the constructor uses 100.
     */
    public void doLogout(){
        mToken = "";
        mUid = "";
        mBindEmail = "";
        mBindPhone = "";
        mCallRate = 0;
        mBalance = 0;
        mSipUserName = "";
        mSipPassword = "";
        mTodayBalance = 0;
        mTodayLimit = 30000;
        mRemainingRandCount = 150;
        mInvterUid = "";
        mInvteeEnable = true;
        mPackageNames = null;
        ConfigEditor.getInstance().setTokenAndUid(mToken, mUid).setEmail(mBindEmail).setPhone(mBindPhone)
                .setRate(mCallRate).setBalance(mBalance).setSipUserName(mSipUserName).setSipPassword(mSipPassword)
                .setSlotTodayClickCount(0).setCheckinCount(0).setCheckinDate("").setInviteCount(0)
                .setInviteBalance(0).setInviterUid(mInvterUid).setInviteeEnable(mInvteeEnable).setPackageNames(mPackageNames).commit();
        emptyRandCreditData();
    }

    public void doDeleteAccount() {
        mAccountService.deleteAccount(mUid, mToken, 0);
    }

    public void doGetConfig() {
        mAccountService.getConf(0);
    }

    public void doGetCallRateInfo(String phone) {
        mAccountService.getCallRateInfo(mUid, mToken, phone, 0);
    }

    public void doInstallAppReport(String pkgList) {
        mAccountService.installAppReport(mUid, mToken, pkgList, 0);
    }

    public void doPollfishRequest(int credit, String survey) {
        mAccountService.pollfishRequest(credit, survey, mUid, mToken, 0);
    }

    public void doPollfishQuery(String transId) {
        mAccountService.pollfishQuery(transId, mUid, mToken, 0);
    }

    public void doQueryGoogleProduct() {
        mAccountService.queryGoogleProduct(0);
    }

    public void doGoogleCheck(String receipt) {
        mAccountService.googleCheck(mUid, mToken, receipt, 0);
    }

    public void doGooglePay(String orderId, String productId, String purchaseTime,
                            String purchaseToken, boolean google) {
        mAccountService.googlePay(mUid, mToken, orderId, productId, purchaseTime, purchaseToken ,google, 0);
    }

    public void doInstallConf() {
        mAccountService.getInstallConf(0);
    }

    public void doRateSMS(String phone) {
        mAccountService.rateSMS(mUid, mToken, phone, 0);
    }

    public void doSendSMS(String phone) {
        mAccountService.sendSMS(mUid, mToken, phone, 0);
    }

    public void doVerifyCode(String code) {
        mAccountService.verifyCode(mUid, mToken, code, 0);
    }

    public void doCreditCheck() {
        mAccountService.creditCheck(mUid, mToken, 0);
    }

    public void doNoticeGet() {
        mAccountService.noticeGet(0);
    }

    /**
     * All values are gathered before the new map is built. If a PhoneInfo call throws, the
     * previous mBaseData is kept and is still passed to setBaseData below. Numbers are stored as
     * strings: version code 57 becomes "57".
     */
    public void loadPhoneBaseData() {
        try {
            String mcc = PhoneInfo.getMcc(mContext);
            String aid = PhoneInfo.getAndroidId(mContext);
            int version = PhoneInfo.getVersionCode(mContext);
            String src = ConfigEditor.getInstance().getInstallSource();
            String model = Build.MODEL;
            String os = Build.VERSION.RELEASE;
            String kid = PhoneInfo.getKid(mContext);
            mBaseData = new HashMap<String, Object> ();
            mBaseData.put("ver", version+"");
            mBaseData.put("aid", aid);
            mBaseData.put("cnl", CallIndiaApplication.getAppCnl()+"");
            mBaseData.put("mcc", mcc);
            mBaseData.put("src", src);
            mBaseData.put("model", model);
            mBaseData.put("os", os);
            mBaseData.put("kid", kid);
        }
        catch (Exception exc) {
            Log.e("excepiton", "AccountManager:" + exc.getMessage());
        }
        mAccountService.setBaseData(mBaseData);
    }

    /**
     * Restores the saved session and config into fields. It must run before do* calls that send
     * uid and token, otherwise those go out with empty strings.
     */
    public void loadInfoFromCofig() {
        ConfigEditor conf = ConfigEditor.getInstance();
        mToken = conf.getToken();
        mUid = conf.getUid();
        mBindEmail = conf.getEmail();
        mBindPhone = conf.getPhone();
        mBalance = conf.getBalance();
        mCallRate = conf.getRate();
        mSipUserName = conf.getSipUserName();
        mSipPassword = conf.getSipPassword();

        mTipClickMcc = conf.getTipClickMcc();
        mTipClickProb = conf.getTipClickProb();
        mAdProb = conf.getAdProb();
        mSipIp = conf.getSipIp();
        mInvterUid = conf.getInviterUid();
        mInvteeEnable = conf.getInviteeEnable();
        mNativeAdShowTime = conf.getNativeAdShowTime();

        // A saved value of 0 keeps the AdManager default chosen in the constructor.
        int slotAdType = conf.getSlotAdType();
        if (slotAdType != 0) {
            mSlotAdType = slotAdType;
        }
        mPackageNames = conf.getPackageNames();
        mRecommendFreecallProb = conf.getRecommendFreecallProb();
    }

    public void test() {

    }

    /**
     * Value 1 makes responses be read as plain text; any other value takes the path that needs the
     * Authorization header. Subclasses may override it.
     */
    protected int getSecurityLevel(){
        return 2;
    }

    //make all the rand credit data empty
    protected void emptyRandCreditData(){
        // mVideoCredit goes back to 100, not 0, the same starting value the constructor uses.
        mRandCredit = 0;
        for (int i=0; i<mRewardCredit.length; ++i){
            mRewardCredit[i] = 0;
        }
        mVideoCredit = 100;
    }

    /**
     * Each outcome method forwards a fixed event number to callListener: 1 create account, 2 bind
     * email, 3 email login, 4 bind phone, 5 account info, 6 credit, 7 add credit, 8 sign, 9 invite
     * for credit, 10 rand credit, 11 get invite, 12 feedback, 13 config, 15 call rate, 16 install
     * report.
     */
    protected void onCreateAccountFailed(int error) {
        callListener(1, error, null);
    }

    protected void onCreateAccountSucc() {
        callListener(1, 0, null);
    }

    /**
     * Listeners read the failure text from the "message" key, the same key the bind-phone and
     * invite paths use.
     */
    protected void onBindEmailFailed(int error, String msg) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        callListener(2, error, args);
    }

    protected void onBindEmailSucc(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        callListener(2, 0, args);
    }

    protected void onLoginByEmailSucc() {
        callListener(3, 0, null);
    }

    protected void onLoginByEmailFailed(int error, String msg) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        callListener(3, error, args);
    }

    protected void onBindPhoneSucc(Bundle args) {
        callListener(4, 0, args);
    }

    protected void onBindPhoneFailed(int error, Bundle args) {
        callListener(4, error, args);
    }

    //get credit
    protected void onGetCreditSucc() {
        callListener(6, 0, null);
    }
    protected void onGetCreditFailed(int error){
        callListener(6, error, null);
    }

    /**
     * Passes an empty Bundle instead of null, so listeners can read it without a null check; the
     * tag then defaults to 0.
     */
    protected void onRandCreditSucc(){
        callListener(10, 0, new Bundle());
    }

    protected void onAddCreditSucc(int type){
        Bundle data = new Bundle();
        data.putInt("type", type);
        callListener(7, 0, data);
    }

    /**
     * Its argument is sent to listeners as the error code.
     */
    protected void onAddCreditFailed(int eventId){
        callListener(7, eventId, null);
    }

    protected void onRandCreditFailed(int error){
        callListener(10, error, null);
    }

    protected void onSignForCreditSucc(int credit){
        Bundle data = new Bundle();
        data.putInt("sign_credit", credit);
        callListener(8, 0, data);
    }

    protected void onSignForCreditFailed(int error){
        callListener(8, error, null);
    }


    protected void onGetInviteSucc(){
        callListener(11, 0, null);
    }

    protected void onGetInviteFailed(int error){
        callListener(11, error, null);
    }


    protected void onInviteForCreditFailed(int error, Bundle args) {
        callListener(9, error, args);
    }

    protected void onInviteForCreditSucc(Bundle args) {
        callListener(9, 0, args);
    }

    protected void onFeedbackFailed(int error){
        callListener(12, error, null);
    }

    protected void onFeedbackSucc(){
        callListener(12, 0, null);
    }

    protected void onGetConfigFailed(int error, Bundle args) {
        callListener(13, error, args);
    }

    protected void onGetConfigSucc(Bundle args) {
        callListener(13, 0, args);
    }

    protected void onGetAccountInfoFailed(int error, Bundle args) {
        callListener(5, error, args);
    }

    protected void onGetAccountInfoSucc(Bundle args) {
        callListener(5, 0, args);
    }

    protected void onGetCallRateInfoSucc(Bundle args) {
        callListener(15, 0, args);
    }

    protected void onInstallAppReportSucc(Bundle args) {
        callListener(16, 0, args);
    }

    //call the listeners
    protected synchronized void callListener(int event, int errorCode, Bundle args) {
        // The tag comes from "caller_tag" in the Bundle, or DEFAULT_TAG_VALUE when args is null.
        // Each listener is asked separately through isNeedCallback, so one response can reach
        // several listeners or none.
        int tag = DEFAULT_TAG_VALUE;
        if (args != null) {
            tag = args.getInt("caller_tag", DEFAULT_TAG_VALUE);
        }
        for (IAccountRequestCallback listener: mListenerSet) {
            if (listener.isNeedCallback(event, tag)) {
                listener.onResponse(event, errorCode, args);
            }
        }
    }

    /**
     * deal responses from server requests
     * @param args
     * @param response
     */
    public void onResponse(final Bundle args, final Response response) {
        // The "event" int in args selects the handler. Events 1 to 18 have dedicated handlers, and
        // all other events go to defaultHandleResponse.
        int event = args.getInt("event");
        switch (event) {
            case 1:
                handleCreateAccount(response);
                break;
            case 3:
                handleLoginByEmail(response);
                break;
            case 2:
                handleBindEmail(response);
                break;
            case 4:
                handleBindPhone(response, args);
                break;
            case 5:
                handleGetAccountInfo(response, args);
                break;
            case 6:
                handleGetCredit(response);
                break;
            case 10:
                handleRandCredit(response);
                break;
            case 7:
                handleAddCredit(response);
                break;
            case 8:
                handleSignForCredit(response);
                break;
            case 11:
                handleGetInvite(response);
                break;
            case 9:
                handleInviteForCredit(response, args);
                break;
            case 13:
                handleGetConfig(response, args);
                break;
            case 12:
                handleFeedback(response);
                break;
            case 15:
                handleGetCallRateInfo(response, args);
                break;
            case 16:
                handleInstallAppReport(response, args);
                break;
            case 17:
                handlePollfishRequest(response, args);
                break;
            case 18:
                handlePollfishQuery(response, args);
                break;
            default:
                // Covers the events that carry a Bundle through to the listener, such as 19 to 28,
                // and any unknown event.
                defaultHandleResponse(event, response, args);
                break;
        }
    }

    /**
     * A network-level failure: every branch reports -1. The message is added to args first, but
     * only the branches that pass args (4, 5, 9, 13 and the default) deliver it.
     */
    public void onFailure(final Bundle args) {
        int event = args.getInt("event");
        args.putString("message", CallIndiaApplication.getResString(R.string.http_error_network));
        switch (event) {
            case 3:
                // Login and bind email report the network_error string instead of the
                // http_error_network text placed in args.
                onLoginByEmailFailed(-1, mContext.getString(R.string.network_error));
                break;
            case 1:
                onCreateAccountFailed(-1);
                break;
            case 2:
                onBindEmailFailed(-1, mContext.getString(R.string.network_error));
                break;
            case 4:
                onBindPhoneFailed(-1, args);
                break;
            case 5:
                onGetAccountInfoFailed(-1, args);
                break;
            case 6:
                onGetCreditFailed(-1);
                break;
            case 7:
                onAddCreditFailed(-1);
                break;
            case 8:
                onSignForCreditFailed(-1);
                break;
            case 9:
                onInviteForCreditFailed(-1, args);
                break;
            case 10:
                onRandCreditFailed(-1);
                break;
            case 11:
                onGetInviteFailed(-1);
                break;
            case 12:
                onFeedbackFailed(-1);
                break;
            case 13:
                onGetConfigFailed(-1, args);
                break;
            default:
                // Unlisted events, for example the pollfish or SMS ones, still reach listeners
                // with -1 and the message-bearing args.
                callListener(event, -1, args);
                break;
        }
    }

    /**
     * Success needs a non-empty uid and token plus rate, balance and sip fields. Any missing key
     * throws JSONException, which reports -2 without changing any field, because the fields are
     * assigned only after everything is read.
     */
    protected void handleCreateAccount(Response response) {
        try {
            JSONObject body = getResponseBody(response);
            if (body == null) {
                onCreateAccountFailed(-2);
                return;
            }

            String uid = body.getString(RESPONSE_JSON_KEY_UID);
            String token = body.getString(RESPONSE_JSON_KEY_TOKEN);
            if (uid.length()<=0 || token.length()<=0) {
                onCreateAccountFailed(-2);
                return;
            }

            int rate = body.getInt(RESPONSE_JSON_KEY_RATE);
            int balance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
            JSONObject sip = body.getJSONObject(RESPONSE_JSON_KEY_SIP);
            // After this point the fields are assigned in one run, then saved to ConfigEditor, and
            // only then are listeners told of success.
            if (sip == null) return;
            mSipUserName = sip.getString(RESPONSE_JSON_KEY_SIP_USER_NAME);
            mSipPassword = sip.getString(RESPONSE_JSON_KEY_SIP_PASSWORD);
            //account info
            mUid = uid;
            mToken = token;
            mCallRate = rate;
            mBalance = balance;
            // mBindEmail is written unchanged here; this response does not include it.
            ConfigEditor.getInstance().setTokenAndUid(mToken, mUid).setEmail(mBindEmail)
                    .setSipUserName(mSipUserName).setSipPassword(mSipPassword)
                    .setBalance(mBalance).setRate(mCallRate).commit();
            onCreateAccountSucc();
        }
        catch (JSONException e) {
            e.printStackTrace();
            onCreateAccountFailed(-2);
        }
    }

    /**
     * Uses the body without the error filter so that a server rejection can report its own "error"
     * value and "message" text instead of -2.
     */
    protected void handleBindEmail(Response response) {
        try {
            JSONObject body = getResponseBodyNoAnalysis(response);
            if (body == null) {
                onBindEmailFailed(-2, mContext.getString(R.string.network_error));
                return;
            }

            int error = body.getInt(RESPONSE_JSON_KEY_ERROR);
            if (error != 0) {
                onBindEmailFailed(error, body.getString(RESPONSE_JSON_KEY_MESSAGE));
                return;
            }

            // A successful response with an empty "email" is still treated as a failure with the
            // network error text.
            String email = body.getString("email");
            if (email.length()>0) {
                mBindEmail = email;
                ConfigEditor.getInstance().setEmail(email).commit();
                onBindEmailSucc(email);
            } else {
                onBindEmailFailed(-2, mContext.getString(R.string.network_error));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            onBindEmailFailed(-2, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Required fields are read first, so a missing uid, token, balance, today balance, rate or
     * phone fails with -2 before any state changes.
     */
    protected void handleLoginByEmail(Response response) {
        try {
            JSONObject body = getResponseBodyNoAnalysis(response);
            if (body == null) {
                onLoginByEmailFailed(-2, mContext.getString(R.string.network_error));
                return;
            }
            int error = body.getInt(RESPONSE_JSON_KEY_ERROR);
            if (error != 0) {
                onLoginByEmailFailed(error, body.getString(RESPONSE_JSON_KEY_MESSAGE));
                return;
            }
            String uid = body.getString(RESPONSE_JSON_KEY_UID);
            String token = body.getString(RESPONSE_JSON_KEY_TOKEN);
            int balance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
            int tbalance = body.getInt(RESPONSE_JSON_KEY_TODAY_BALANCE);
            int rate = body.getInt(RESPONSE_JSON_KEY_RATE);
            String bindPhone = body.getString(RESPONSE_JSON_KEY_PHONE);

            String inviterUserId = "";
            String checkinDate = "";
            int checkinCount = 0;
            boolean inviteeEnable = true;

            //the remaining fields are read in order until the first one that is missing
            try {
                checkinCount = body.getInt(RESPONSE_JSON_KEY_SIGN_SEQUENCE_TIMES);
                checkinDate = body.getString(RESPONSE_JSON_KEY_LAST_SIGN_DATE);
                inviteeEnable = body.getInt(RESPONSE_JSON_KEY_INVITEE_ENABLE) != 0;
                inviterUserId = body.getString(RESPONSE_JSON_KEY_INVITER_USER_ID);
            }catch (JSONException e){

            }

            // The server sends "0" when there is no inviter; it is stored as "" so later checks
            // can test for an empty string.
            if (TextUtils.equals(inviterUserId, DEFAULT_EMPTY_UID)) {
                inviterUserId = "";
            }

            JSONObject sip = body.getJSONObject(RESPONSE_JSON_KEY_SIP);
            if (sip == null) {
                onLoginByEmailFailed(-2, mContext.getString(R.string.network_error));
                return;
            }
            mSipUserName = sip.getString(RESPONSE_JSON_KEY_SIP_USER_NAME);
            mSipPassword = sip.getString(RESPONSE_JSON_KEY_SIP_PASSWORD);
            //account info
            mUid = uid;
            mToken = token;
            // The email comes from mTmpEmail set by doLoginByEmail. A login response handled
            // without that call would store whatever mTmpEmail last held, initially "".
            mBindEmail = mTmpEmail;
            mBindPhone = bindPhone;
            mBalance = balance;
            mTodayBalance = tbalance;
            mCallRate = rate;
            mInvterUid = inviterUserId;
            mInvteeEnable = inviteeEnable;

            // The checkin count and date read in the optional block are saved only to
            // ConfigEditor; they are not kept in fields.
            ConfigEditor.getInstance().setTokenAndUid(mToken, mUid).setEmail(mBindEmail)
                    .setSipUserName(mSipUserName).setSipPassword(mSipPassword)
                    .setBalance(mBalance).setRate(mCallRate).setPhone(mBindPhone)
                    .setCheckinCount(checkinCount).setCheckinDate(checkinDate)
                    .setInviterUid(mInvterUid).setInviteeEnable(mInvteeEnable).commit();

            onLoginByEmailSucc();
        }
        catch (JSONException e) {
            onLoginByEmailFailed(-2, mContext.getString(R.string.network_error));
        }
    }

    /**
     * args is the request Bundle. The "message" key is filled on every failure path so listeners
     * always find text, and the same Bundle with its caller_tag goes back on success.
     */
    protected void handleBindPhone(Response response, Bundle args) {
        try {
            JSONObject body = getResponseBodyNoAnalysis(response);
            if (body == null) {
                args.putString("message", CallIndiaApplication.getResString(R.string.http_error_jsondata_invalid));
                onBindPhoneFailed(-2, args);
                return;
            }

            int error = body.getInt("error");
            if (error != 0) {
                args.putString("message", body.getString(RESPONSE_JSON_KEY_MESSAGE));
                onBindPhoneFailed(error, args);
                return;
            }

            // Both the balance and the phone come from the server response; mTmpPhone is not
            // consulted here.
            mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
            mBindPhone = body.getString(RESPONSE_JSON_KEY_PHONE);
            ConfigEditor.getInstance().setPhone(mBindPhone).setBalance(mBalance).commit();
            onBindPhoneSucc(args);
        }
        catch (JSONException e) {
            args.putString("message", CallIndiaApplication.getResString(R.string.http_error_jsondata_invalid));
            onBindPhoneFailed(-2, args);
        }
    }

    /**
     * Success requires both the inviter id and invitee_enable. On a missing key, mInvterUid may
     * already have been updated before -2 is reported, but nothing is committed.
     */
    protected void handleGetAccountInfo(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try {
                String inviterUid = body.getString(RESPONSE_JSON_KEY_INVITER_USER_ID);
                if (TextUtils.equals(inviterUid, DEFAULT_EMPTY_UID)) {
                    inviterUid = "";
                }
                mInvterUid = inviterUid;
                mInvteeEnable = body.getInt(RESPONSE_JSON_KEY_INVITEE_ENABLE) != 0;
                ConfigEditor.getInstance().setInviterUid(mInvterUid).setInviteeEnable(mInvteeEnable).commit();
                onGetAccountInfoSucc(args);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        onGetAccountInfoFailed(-2, args);
    }

    /**
     * get user credit from server
     * @param response
     */
    protected void handleGetCredit(Response response){
        // getResponseBody returns null for a non-200 status, an unreadable body or a nonzero
        // "error", and all of these report -2.
        try {
            JSONObject body = getResponseBody(response);
            if (body == null) {
                onGetCreditFailed(-2);
                return;
            }
            mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
            ConfigEditor.getInstance().setBalance(mBalance).commit();
            onGetCreditSucc();
        } catch (JSONException e) {
            e.printStackTrace();
            onGetCreditFailed(-2);
        }
    }

    //handler add credit
    protected void handleAddCredit(Response response){
        // The today balance is updated in memory only; just the total balance is saved to
        // ConfigEditor.
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try{
                mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
                mTodayBalance = body.getInt(RESPONSE_JSON_KEY_TODAY_BALANCE);
                ConfigEditor.getInstance().setBalance(mBalance).commit();
                onAddCreditSucc(AccountManager.ADD_CREDIT_TYPE_SLOT);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onAddCreditFailed(-2);
    }

    //handler sign for credit
    protected void handleSignForCredit(Response response){
       // The balance, sign count and today's date are committed before the credit is checked. A
       // response with sign_credit 0 still updates them, yet reports failure -2.
       JSONObject body = getResponseBody(response);
       if (body != null){
           try {
               int credit = body.getInt(RESPONSE_JSON_KEY_SIGN_CREDIT);
               mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
               mTodayBalance = body.getInt(RESPONSE_JSON_KEY_TODAY_BALANCE);
               int signCount = body.getInt(RESPONSE_JSON_KEY_SIGN_TIMES);
               ConfigEditor.getInstance().setBalance(mBalance).setCheckinCount(signCount).setCheckinDate(Calendar.getInstance()).commit();

               if (credit > 0) {
                   onSignForCreditSucc(credit);
                   return;
               }
           } catch (JSONException e) {

           }
       }
       onSignForCreditFailed(-2);
    }

    /**
     * Invite figures are stored only in ConfigEditor, where getInviteCount and getInviteBalance
     * read them.
     */
    protected void handleGetInvite(Response response){
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try{
                int inviteCount = body.getInt(RESPONSE_JSON_KEY_INVITE_COUNT);
                int inviteBalance = body.getInt(RESPONSE_JSON_KEY_INVITE_BALANCE);
                ConfigEditor.getInstance().setInviteCount(inviteCount).setInviteBalance(inviteBalance).commit();
                onGetInviteSucc();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onGetInviteFailed(-2);
    }

    /**
     * Reads the server's own "error" so rejections keep their code. args is handed back in every
     * case so the caller's tag still matches.
     */
    protected void handleInviteForCredit(Response response, Bundle args) {
        JSONObject body = getResponseBodyNoAnalysis(response);
        if (body != null) {
            try{
                int error = body.getInt(RESPONSE_JSON_KEY_ERROR);
                if (error != 0) {
                    onInviteForCreditFailed(error, args);
                    return;
                }

                String inviterUid = body.getString(RESPONSE_JSON_KEY_INVITER_USER_ID);
                if (TextUtils.equals(inviterUid, DEFAULT_EMPTY_UID)) {
                    inviterUid = "";
                }
                mInvterUid = inviterUid;
                // After a successful invite the account can no longer be credited as an invitee,
                // whatever the server says.
                mInvteeEnable = false;
                ConfigEditor.getInstance().setInviterUid(mInvterUid).setInviteeEnable(mInvteeEnable).commit();
                onInviteForCreditSucc(args);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onInviteForCreditFailed(-2, args);
    }

    /**
     * Server rejections pass their "error" value on. Fields are assigned one by one, so a missing
     * later key leaves the earlier ones updated while -2 is reported.
     */
    protected void handleRandCredit(Response response){
        JSONObject body = getResponseBodyNoAnalysis(response);
        if (body != null) {
            try {
                int errorCode = body.getInt("error");
                if (errorCode != 0) {
                    onRandCreditFailed(errorCode);
                    return;
                }
                mRandCredit = body.getInt(RESPONSE_JSON_KEY_RAND_CREDIT);

                JSONArray rewards = body.getJSONArray(RESPONSE_JSON_KEY_REWARD_CREDIT);
                // At most five rewards are copied. Unfilled slots keep the zeros set by
                // doRandCredit: rewards [10, 20] give [10, 20, 0, 0, 0].
                for (int i=0; i<rewards.length()&&i<mRewardCredit.length; ++i){
                    mRewardCredit[i] = rewards.getInt(i);
                }

                mVideoCredit = body.getInt(RESPONSE_JSON_KEY_VIDEO_CREDIT);

                mRemainingRandCount = body.getInt(RESPONSE_JSON_KEY_LEFT_RAND_COUNT);

                mTodayBalance = body.getInt(RESPONSE_JSON_KEY_TODAY_BALANCE);

                // This is the only place the daily limit changes from a server value, which
                // changes what isTodayBalanceLimit returns.
                mTodayLimit = body.getInt(RESPONSE_JSON_KEY_TODAY_CREDIT_LIMIT);

                onRandCreditSucc();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onRandCreditFailed(-2);
    }

    /**
     * Any body that passes the error filter counts as success; its contents are not read.
     */
    protected void handleFeedback(Response response) {
        JSONObject body = getResponseBody(response);
        if (body != null) {
            onFeedbackSucc();
        } else {
            onFeedbackFailed(-2);
        }
    }

    /**
     * The mcc, prob, sip_ips and interstitial_ad_req arrays are required: a missing one throws
     * into the outer catch and reports -2. The other keys are optional and keep current values
     * when absent. Fields changed before a failure, such as mSipIp, stay changed.
     */
    protected void handleGetConfig(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);
        if (body == null) {
            onGetConfigFailed(-2, args);
            return;
        }
        try {
            JSONArray array = body.getJSONArray(RESPONSE_JSON_KEY_MCC);
            String[] mccs = null;
            // An empty array leaves mccs null, which is later stored and assigned just like a
            // missing value.
            if (array!=null && array.length()>0) {
                mccs = new String[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    String mcc = array.getString(i);
                    mccs[i] = mcc;
                }
            }

            array = body.getJSONArray(RESPONSE_JSON_KEY_PROB);
            int[] probs = null;
            if (array!=null && array.length()>0) {
                probs = new int[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    int prob = array.getInt(i);
                    probs[i] = prob;
                }
            }

            array = body.getJSONArray(RESPONSE_JSON_KEY_SIP_IPS);
            if (array!=null && array.length()>0) {
                // Only the first address is used, and the SIP IP is committed immediately, before
                // the rest of the config is known to be valid.
                mSipIp = array.getString(0);
                ConfigEditor.getInstance().setSipIp(mSipIp).commit();
            }

            array = body.getJSONArray(RESPONSE_JSON_KEY_INTERSTITIAL_AD_PROB);
            int[] adProb = null;
            if (array!=null && array.length()>0) {
                adProb = new int[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    int prob = array.getInt(i);
                    adProb[i] = prob;
                }
            }

            try {
                array = body.getJSONArray(RESPONSE_JSON_KEY_PACKAGE_NAMES);
                String[] packageNames = null;
                if (array!=null && array.length()>0) {
                    packageNames = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        String appName = array.getString(i);
                        packageNames[i] = appName;
                    }
                }
                // Assigned even when the array is empty, so an empty list clears the names to
                // null; a missing key keeps the previous names.
                mPackageNames = packageNames;
            } catch (JSONException e){
                //the config is not set
            }

            int[] signCredits = null;
            try {
                array = body.getJSONArray(RESPONSE_JSON_KEY_SIGN_CREDITS);
                // Exactly seven values are taken. An array of ten uses the first seven, and one of
                // six leaves signCredits null, which is still passed to setSignCredits.
                if (array != null && array.length()>=7) {
                    signCredits = new int[7];
                    for (int i=0; i<7; ++i) {
                        signCredits[i] = array.getInt(i);
                    }
                }
            }
            catch (JSONException e) {
                //the config is not set
            }

            int recommendFreecallProb = -1;
            try {
                recommendFreecallProb = body.getInt(RESPONSE_JSON_KEY_RECOMMEND_FREECALL);
            } catch (JSONException e){
                //the config is not set
            }

            // The -1 sentinel keeps the current value when the key is absent, while 0 is accepted
            // and stored.
            if (recommendFreecallProb >= 0) {
                mRecommendFreecallProb = recommendFreecallProb;
            }

            int adShowTime = -1;
            try {
                adShowTime = body.getInt(RESPONSE_JSON_KEY_NATIVE_AD_SHOW_TIME);
            } catch (JSONException e){}
            // Zero or negative show times are ignored, as is a missing key.
            if (adShowTime > 0){
                mNativeAdShowTime = adShowTime;
            }

            int slotAdType = 0;
            try {
                slotAdType = body.getInt(RESPONSE_JSON_KEY_SLOT_AD_TYPE);
            } catch (JSONException e){}
            // Only positive types replace the current one, so 0 or an absent key keeps the
            // AdManager default or saved value.
            if (slotAdType > 0){
                mSlotAdType = slotAdType;
            }

            synchronized (mMapMccToAdPriority){
                try{
                    // The map is cleared even if "ad_priority" turns out to be missing, which
                    // leaves it empty, so getAdPriority then returns null for every mcc. Any
                    // exception while parsing stops the loop but keeps the entries already added.
                    mMapMccToAdPriority.clear();

                    array = body.getJSONArray(RESPONSE_JSON_KEY_AD_PRIORITY);
                    if (array != null && array.length() > 0) {
                        for (int i=0; i<array.length(); ++i) {
                            JSONObject priorityItem = array.getJSONObject(i);
                            Iterator keySet = priorityItem.keys();
                            // Only the first key of each object is used. An empty object throws
                            // NoSuchElementException, caught below, which ends parsing of the
                            // remaining items.
                            String first = (String)keySet.next();

                            JSONArray priorityArray = priorityItem.getJSONArray(first);
                            List<Integer> adPriorities = new ArrayList<Integer>();
                            for (int j=0; j<priorityArray.length(); ++j) {
                                int adPriority = priorityArray.getInt(j);
                                adPriorities.add(adPriority);
                            }

                            //the key lists the mccs separated by "_"
                            String[] mccs2 = first.split("_");
                            // For the key "310_311" both "310" and "311" map to the same list
                            // instance. Empty pieces are skipped, and String.split drops trailing
                            // empties, so "_310_" yields only "310".
                            for(int j=0; j<mccs2.length; ++j) {
                                String mcc = mccs2[j];
                                if (mcc.length()>0) {
                                    mMapMccToAdPriority.put(mcc, adPriorities);
                                }
                            }
                        }
                    }
                }catch(Exception e){

                }
            }

            // Every parsed value is committed together. mccs, probs, adProb and signCredits are
            // written even when null, which overwrites any saved arrays.
            ConfigEditor.getInstance()
                    .setTipClickMcc(mccs)
                    .setTipClickProb(probs)
                    .setAdProb(adProb)
                    .setNativeAdShowTime(mNativeAdShowTime)
                    .setSlotAdType(mSlotAdType)
                    .setRecommendFreecallProb(mRecommendFreecallProb)
                    .setPackageNames(mPackageNames)
                    .setSignCredits(signCredits)
                    .commit();

            // The in-memory arrays are replaced only after the commit, so a failure earlier in the
            // method keeps the previous values.
            mTipClickProb = probs;
            mTipClickMcc = mccs;
            mAdProb = adProb;
            onGetConfigSucc(args);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onGetConfigFailed(-2, args);
    }

    /**
     * Stores the rate under the phone string from the response and also makes it the current
     * mCallRate. Failure reports -2 under event 15 with the request args.
     */
    protected void handleGetCallRateInfo(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);

        if (body != null) {
            try {
                int rate = body.getInt(RESPONSE_JSON_KEY_CALL_RATE);
                String timeZone = body.getString(RESPONSE_JSON_KEY_TIME_ZONE);
                String phone = body.getString(RESPONSE_JSON_KEY_PHONE);

                mCallRate = rate;
                mMapPhoneToCallRateInfo.put(phone, new CallRateInfo(rate, timeZone));

                onGetCallRateInfoSucc(args);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callListener(15, -2, args);
    }

    /**
     * Returns the server's "credits" to the listener in args. Nothing in the manager's state
     * changes.
     */
    protected void handlePollfishRequest(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try {
                int credits = body.getInt("credits");
                args.putInt("credits", credits);
                callListener(17, 0, args);
                return;
            } catch (JSONException e) {
            }
        }

        callListener(17, -2, args);
    }

    protected void handlePollfishQuery(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try {
                int credits = body.getInt("survey_credits");
                args.putInt("survey_credits", credits);
                // The balance is read and saved only when the survey paid something; with
                // survey_credits 0, the "balance" key is not read at all.
                if (credits > 0) {
                    mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
                    ConfigEditor.getInstance().setBalance(mBalance).commit();
                }
                callListener(18, 0, args);
                return;
            } catch (JSONException e) {
            }
        }

        callListener(18, -2, args);
    }

    /**
     * The product array goes to the listener as its JSON text under "products"; false, and so -2,
     * if the key is missing.
     */
    protected boolean handleQueryGoogleProduct(JSONObject root, Bundle args){
        try {
            JSONArray array = root.getJSONArray("products");
            args.putString("products", array.toString());
            return true;
        }
        catch (JSONException e) {

        }
        return false;
    }

    /**
     * Both "code" and "reason" must be present; the listener receives them in args under the same
     * key names.
     */
    protected boolean handleGoogleCheck(JSONObject root, Bundle args) {
        try {
            int code = root.getInt("code");
            String reason = root.getString("reason");
            args.putInt("code", code);
            args.putString("reason", reason);
            return true;
        }
        catch (JSONException e) {

        }
        return false;
    }

    /**
     * The balance is saved to ConfigEditor and the today balance is kept in memory only. A missing
     * today_balance returns false after the balance field has already changed.
     */
    protected boolean handleGooglePay(JSONObject root, Bundle args){
        try {
            mBalance = root.getInt(RESPONSE_JSON_KEY_BALANCE);
            mTodayBalance = root.getInt(RESPONSE_JSON_KEY_TODAY_BALANCE);
            ConfigEditor.getInstance().setBalance(mBalance).commit();
            return true;
        }
        catch (JSONException e) {

        }
        return false;
    }

    /**
     * Reaching this method means the body passed the error filter, and that alone counts as a
     * completed deletion; the local session is not cleared here.
     */
    protected boolean handleDeleteAccount(JSONObject root, Bundle args) {
        return true;
    }

    /**
     * The "infos" array is handed to InstallConf to parse; a missing array reports failure.
     */
    protected boolean handleInstallConf(JSONObject root, Bundle args) {
        try {
            JSONArray array = root.getJSONArray("infos");
            InstallConf.getInstance().parse(array);
        }
        catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Catches Exception, not only JSONException, so any parsing problem turns into a -2 result.
     */
    protected boolean handleRateSMS(JSONObject root, Bundle args) {
        try {
            int price = root.getInt("price");
            args.putInt("price", price);
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    protected boolean handleSendSMS(JSONObject root, Bundle args) {
        try {
            mBalance = root.getInt(RESPONSE_JSON_KEY_BALANCE);
            ConfigEditor.getInstance().setBalance(mBalance).commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * An empty phone returns false, so the listener sees -2 and the bound phone stays unchanged.
     */
    protected boolean handleVerifyCode(JSONObject root, Bundle args) {
        try {
            String phone = root.getString(RESPONSE_JSON_KEY_PHONE);
            if (phone.length() > 0) {
                mBindPhone = phone;
                ConfigEditor.getInstance().setPhone(mBindPhone).commit();
                return true;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    /**
     * The whole response object is passed on as JSON text, leaving its interpretation to the
     * listener.
     */
    protected boolean handleNoticeGet(JSONObject root, Bundle args) {
        args.putString("notice", root.toString());
        return true;
    }

    /**
     * Generic path for events without a dedicated handler. Each case returns a success flag, and
     * an event not listed here but with a valid body counts as success. A null body always reports
     * -2.
     */
    protected void defaultHandleResponse(final int event, final Response response, final Bundle args) {
        boolean succ = true;
        JSONObject body = getResponseBody(response);
        if (body != null) {
            switch(event) {
                case 22:
                    succ = handleInstallConf(body, args);
                    break;
                case 23:
                    succ = handleRateSMS(body, args);
                    break;
                case 24:
                    succ = handleSendSMS(body, args);
                    break;
                case 25:
                    succ = handleVerifyCode(body, args);
                    break;
                case 19:
                    succ = handleQueryGoogleProduct(body, args);
                    break;
                case 20:
                    succ = handleGoogleCheck(body, args);
                    break;
                case 21:
                    succ = handleGooglePay(body, args);
                    break;
                case 27:
                    succ = handleNoticeGet(body, args);
                    break;
                case 28:
                    succ = handleDeleteAccount(body, args);
                    break;
            }
        }
        else {
            succ = false;
        }

        // The listener receives the same args the handler may have filled, such as "price" or
        // "products", with 0 on success or -2 on failure.
        if (succ) {
            callListener(event, 0, args);
        }
        else {
            callListener(event, -2, args);
        }
    }

    /**
     * A valid body must contain "balance"; the new balance is saved and the request args go back
     * to listeners under event 16.
     */
    protected void handleInstallAppReport(Response response, Bundle args) {
        JSONObject body = getResponseBody(response);
        if (body != null) {
            try {
                mBalance = body.getInt(RESPONSE_JSON_KEY_BALANCE);
                ConfigEditor.getInstance().setBalance(mBalance).commit();
                onInstallAppReportSucc(args);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callListener(16, -2, args);
    }

    /**
     * Parses the body without checking the server's "error" field. Any status other than 200, a
     * read error or invalid JSON gives null. Handlers use it when they need the server's error
     * code and message.
     */
    protected JSONObject getResponseBodyNoAnalysis(Response response) {
        JSONObject body = null;
        try {
            if (response.code() != 200) {
                return null;
            }

            String jsonStr = "";
            if (mSecurityLevel==1) {
                // The body stream is read once here; it cannot be read again from the same
                // Response.
                jsonStr = response.body().string();
            }
            else {
                //the body is decoded natively with the Authorization header
                byte[] data = response.body().bytes();
                String tokenStr = response.header("Authorization");
                // On this path a response with no Authorization header, or an empty one, is
                // treated as unusable and returns null.
                if (tokenStr==null || tokenStr.length()==0) {
                    return null;
                }
                byte[] token = tokenStr.getBytes();
                jsonStr = BaseCoreJni.gdd2j(CallIndiaApplication.getAppType(),data, token);
            }

            // The string from either path must be a JSON object; a JSONException leaves body null.
            body = new JSONObject(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Adds the error filter: a nonzero "error" yields null. A body with no "error" key throws
     * JSONException, which is caught, and that body is returned as a success.
     */
    protected JSONObject getResponseBody(Response response) {
        JSONObject body = null;
        try {
            body = getResponseBodyNoAnalysis(response);
            if (body == null) return null;

            int error = body.getInt("error");
            if (error != 0) return null;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Keys of the JSON bodies the handlers read. Several names share one value: PHONE and
     * PHONE_NUMBER are both "phone".
     */
    public final static String RESPONSE_JSON_KEY_ERROR = "error";
    public final static String RESPONSE_JSON_KEY_MESSAGE = "message";
    //for crate acount
    public final static String RESPONSE_JSON_KEY_UID = "uid";
    public final static String RESPONSE_JSON_KEY_TOKEN = "token";

    /**
     * The per-number call rate arrives under "price", the same key handleRateSMS reads as the SMS
     * price.
     */
    public final static String RESPONSE_JSON_KEY_CALL_RATE = "price";

    public final static String RESPONSE_JSON_KEY_RATE = "rate";
    public final static String RESPONSE_JSON_KEY_BALANCE = "balance";
    public final static String RESPONSE_JSON_KEY_TODAY_BALANCE = "today_balance";
    public final static String RESPONSE_JSON_KEY_TODAY_CREDIT_LIMIT = "day_credit_limit";
    public final static String RESPONSE_JSON_KEY_PHONE_NUMBER = "phone";
    public final static String RESPONSE_JSON_KEY_PHONE = "phone";
    public final static String RESPONSE_JSON_KEY_SIP = "sip";
    public final static String RESPONSE_JSON_KEY_SIP_USER_NAME = "username";
    public final static String RESPONSE_JSON_KEY_SIP_PASSWORD = "password";

    public final static String RESPONSE_JSON_KEY_CREDIT = "credit";
    public final static String RESPONSE_JSON_KEY_CREDIT_TYPE = "type";
    public final static String RESPONSE_JSON_KEY_VIDEO_FILL = "video_fill";

    /**
     * Keys read by handleRandCredit. "rewards" must be a JSON array; at most five of its entries
     * are kept.
     */
    public final static String RESPONSE_JSON_KEY_RAND_CREDIT = "credit_initial";
    public final static String RESPONSE_JSON_KEY_REWARD_CREDIT = "rewards";
    public final static String RESPONSE_JSON_KEY_VIDEO_CREDIT = "video_credit";
    public final static String RESPONSE_JSON_KEY_LEFT_RAND_COUNT = "today_count";

    /**
     * The sign-credit sequence is read by handleGetConfig and must hold at least seven integers to
     * be used.
     */
    public final static String RESPONSE_JSON_KEY_SIGN_CREDITS = "sign_credits_seq";
    public final static String RESPONSE_JSON_KEY_SIGN_CREDIT = "sign_credit";
    public final static String RESPONSE_JSON_KEY_SIGN_TIMES = "sign_times";
    public final static String RESPONSE_JSON_KEY_SIGN_SEQUENCE_TIMES = "sign_sequence_times";
    public final static String RESPONSE_JSON_KEY_LAST_SIGN_DATE = "last_sign_date";
    public final static String RESPONSE_JSON_KEY_INVITE_COUNT = "invite_count";
    public final static String RESPONSE_JSON_KEY_INVITE_BALANCE = "invite_balance";
    public final static String RESPONSE_JSON_KEY_INVITER_USER_ID = "inviter_userid";
    public final static String RESPONSE_JSON_KEY_INVITEE_ENABLE = "invitee_enable";

    public final static String RESPONSE_JSON_KEY_MCC = "mcc";
    public final static String RESPONSE_JSON_KEY_PROB = "prob";
    public final static String RESPONSE_JSON_KEY_SIP_IPS = "sip_ips";
    public final static String RESPONSE_JSON_KEY_INTERSTITIAL_AD_PROB = "interstitial_ad_req";

    public final static String RESPONSE_JSON_KEY_PACKAGE_NAMES = "package_names";
    public final static String RESPONSE_JSON_KEY_RECOMMEND_FREECALL = "recommend_freecall";

    public final static String RESPONSE_JSON_KEY_TIME_ZONE = "time_zone";
    public final static String RESPONSE_JSON_KEY_NATIVE_AD_SHOW_TIME = "native_ad_show_time";
    public final static String RESPONSE_JSON_KEY_SLOT_AD_TYPE = "slot_ad_type";
    /**
     * The value is an array of objects, each with one key listing mccs joined by "_" and an
     * integer array of priorities.
     */
    public final static String RESPONSE_JSON_KEY_AD_PRIORITY = "ad_priority";
    public final static String RESPONSE_JSON_KEY_ADX_KIND_PROB = "adxp";

    public final static String RESPONSE_JSON_KEY_NOTICE = "notice";
    public final static String RESPONSE_JSON_KEY_PRODUCTS = "products";
}
