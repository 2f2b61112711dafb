/*
 * Keeps the signed-in account's state in one shared instance, sends account, credit, configuration
 * and purchase requests through an ApiClient, and turns the replies into field updates, persisted
 * CallSettings values and listener callbacks. Request methods pass the current uid and token to
 * the client, which later calls onResult or onError with a bundle whose "event" number selects a
 * handler. Handlers read the body through parseJson or parseResponse, copy values into fields and
 * CallSettings, then call notifyListeners with the event, a result code and a bundle. Result 0
 * means success, -1 a transport failure from onError and -2 an unusable reply, and some handlers
 * pass the server's own error code instead. Requests that use uid and token send empty strings
 * until loadSettings, a login reply or an account reply has filled them.
 */
package app.account;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.DeviceInfo;
import okhttp3.Response;
import tracking.AppRecommendSwitch;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.BaseCoreJni;

import net.whatscall.freecall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the client's result callback, and the constructor registers this instance as the
 * client's listener, so every reply to a request made here comes back through onResult or onError
 * on this object.
 */
public class AccountManager implements ApiClient.ResultListener
{
    /**
     * Price and time zone for one country code. onPriceResponse stores these in priceInfos and
     * getPriceInfo returns them. Being a non-static inner class, each instance is tied to the
     * manager that created it.
     */
    public class PriceInfo
    {
        public int price;
        public String timeZone;
        
        public PriceInfo(int price, String timeZone)
        {
            this.price = price;
            this.timeZone = timeZone;
        }
    };
    
    /**
     * Set by the first call to obtain and never replaced afterwards; getInstance returns null
     * until obtain has run at least once.
     */
    protected static AccountManager instance;
    
    private Context context;
    /**
     * Chooses how parseJson reads a reply body: 1 reads plain text, and any other value goes
     * through the native path keyed by the Authorization header. The constructor overwrites it
     * with getProtocolType(), so a subclass changes it by overriding that method.
     */
    private int protocolType = 2;
    private ApiClient apiClient;
    private String token = new String();
    private String uid = "";
    private String email = "";
    private String phone = "";
    private String accountName = "";
    private String boundPhone = "";
    private String sipUsername = "";
    private String sipPassword = "";
    private int todayBalance = 0;
    private int dayCreditLimit = 30000;
    private int balance = 0;
    private int rate = 0;
    private int creditInitial = 0;
    /**
     * Starts at 100 and changes only through a rewards reply or a non-zero cached value in
     * loadSettings.
     */
    private int videoCredit = 100;
    private int todayCount = 100;
    /**
     * Five fixed slots filled by onRewardsResponse and zeroed by clearRewards. The array object is
     * never replaced, so a reference taken from getRewards keeps seeing later writes.
     */
    private int rewards[];
    /**
     * probs, adProbs and countries are replaced together at the end of a successful config reply
     * and restored by loadSettings. Each is null when the reply's array was empty.
     */
    private int[] probs = null;
    private int[] adProbs = null;
    private String[] countries = null;
    private String sipIp = null;
    private boolean inviteEnabled = true;
    private String inviterUserId = "";
    /**
     * Changes only when a config reply carries a positive native_ad_show_time or when loadSettings
     * restores the cached value.
     */
    private int nativeAdShowTime = 5;
    private String[] packageNames = null;
    private int recommendFreecall = 0;
    private String customData = "";
    /**
     * True from requestVideoCredit until an event 29 reply or transport error arrives; isBusy
     * exposes it to callers.
     */
    private boolean busy = false;
    /**
     * Holds ResultCallback objects. addListener, removeListener and notifyListeners all
     * synchronize on this manager, so changes to the set and the delivery loop never overlap
     * between threads.
     */
    private Set listeners;
    /**
     * Replaced as a whole on each reportDeviceInfo call and handed to the client; empty until the
     * first report.
     */
    private Map deviceParams;
    /**
     * Country code to PriceInfo, filled only by onPriceResponse. reset does not clear it, so
     * prices survive a sign-out.
     */
    private Map priceInfos;
    /**
     * Ad type text to a List of Integer priorities. onConfigResponse rebuilds it inside a block
     * synchronized on the map itself.
     */
    private Map adPriority;
    
    /**
     * getProtocolType is read before the ApiClient is built, so the client and parseJson work with
     * the same body format.
     */
    protected AccountManager(Context context)
    {
        this.context = context;
        
        this.protocolType = getProtocolType();
        this.token = new String();
        this.deviceParams = new HashMap();
        this.apiClient = new ApiClient(protocolType);
        this.apiClient.setListener(this);
        this.listeners = new HashSet();
        this.rewards = new int[5];
        this.priceInfos = new HashMap();
        this.adPriority = new HashMap();
    }
    
    /**
     * Handles event 21. balance is assigned before today_balance is read, so a reply lacking only
     * today_balance still changes balance in memory, persists nothing and reports failure.
     */
    protected boolean parseBalanceAndToday(JSONObject obj, Bundle ext)
    {
        try
        {
            balance = obj.getInt("balance");
            todayBalance = obj.getInt("today_balance");
            CallSettings.getInstance()
                .setBalance(balance)
                .commit();
            
            return true;
        }
        catch(JSONException e)
        {
            
        }
        
        return false;
    }
    
    /**
     * Handles event 25. An empty phone string leaves the stored phone as it was and counts as
     * failure, so listeners receive -2.
     */
    protected boolean parsePhone(JSONObject obj, Bundle ext)
    {
        try
        {
            String p = obj.getString("phone");
            if (p.length() > 0)
            {
                phone = p;
                
                CallSettings.getInstance()
                    .setPhone(phone)
                    .commit();
                
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Handles event 30. successed is copied into the listener bundle whatever its value, but
     * balance is read and saved only when it equals 1. For example, successed 0 yields result 0
     * with balance unchanged. A non-zero error cannot reach here, since parseResponse already
     * returns null for such a reply.
     */
    protected boolean parseSuccess(JSONObject obj, Bundle ext)
    {
        try
        {
            int error = obj.getInt("error");
            if (error == 0)
            {
                int successed = obj.getInt("successed");
                ext.putInt("successed", successed);
                
                if (successed == 1)
                {
                    balance = obj.getInt("balance");
                    
                    CallSettings.getInstance()
                        .setBalance(balance)
                        .commit();
                }
                
                return true;
            }
        }
        catch(JSONException e)
        {
            
        }
        
        return false;
    }
    
    /**
     * Handles event 27. The whole reply goes to listeners as JSON text under "notice", so they
     * parse it themselves.
     */
    protected boolean parseNotice(JSONObject obj, Bundle ext)
    {
        ext.putString("notice", obj.toString());
        return true;
    }
    
    /**
     * Handles event 19. The products array is forwarded as JSON text; a missing key gives result
     * -2.
     */
    protected boolean parseProducts(JSONObject obj, Bundle ext)
    {
        try
        {
            ext.putString("products", obj.getJSONArray("products").toString());
            return true;
        }
        catch(JSONException e)
        {
        }
        
        return false;
    }
    
    /**
     * Handles event 24: reads balance and saves it to CallSettings before the event is reported.
     */
    protected boolean parseBalance(JSONObject obj, Bundle ext)
    {
        try
        {
            balance = obj.getInt("balance");
            
            CallSettings.getInstance()
                .setBalance(balance)
                .commit();
            
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Handles event 20. Both code and reason must be present, otherwise nothing is added to the
     * bundle and the result is -2.
     */
    protected boolean parseCode(JSONObject obj, Bundle ext)
    {
        try
        {
            int code = obj.getInt("code");
            String reason = obj.getString("reason");
            
            ext.putInt("code", code);
            ext.putString("reason", reason);
            
            return true;
        }
        catch (JSONException e)
        {

        }
        
        return false;
    }
    
    /**
     * Handles event 22 by handing the infos array to AppRecommendSwitch; this class keeps no copy.
     */
    protected boolean parseInfos(JSONObject obj, Bundle ext)
    {
        try
        {
            JSONArray items = obj.getJSONArray("infos");
            AppRecommendSwitch.getInstance().parse(items);
            
            return true;
        }
        catch (JSONException e)
        {
            
        }
        
        return false;
    }
    
    /**
     * Handles event 28. Success only means the reply passed parseResponse with error 0; no field
     * is read.
     */
    protected boolean parseNoop(JSONObject obj, Bundle ext)
    {
        return true;
    }
    
    /**
     * Handles event 23. The price is only put in the listener bundle; unlike event 15, rate and
     * priceInfos stay unchanged.
     */
    protected boolean parsePrice(JSONObject obj, Bundle ext)
    {
        try
        {
            int p = obj.getInt("price");
            ext.putInt("price", p);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Builds the parameter map and passes it to the client through setCommonParams. The version
     * code is turned into its decimal text, so 42 becomes "42". If a lookup throws, the previous
     * map is kept and still passed on; it is empty if no report has succeeded yet.
     */
    public void reportDeviceInfo()
    {
        try
        {
            // report device info
            String mcc = DeviceInfo.getMcc(context);
            String aid = DeviceInfo.getAndroidId(context);
            int ver = DeviceInfo.getVersionCode(context);
            String inviteSource = CallSettings.getInstance().getInviteSource();
            String model = Build.MODEL;
            String os = Build.VERSION.RELEASE;
            
            // A fresh map on each call, so keys from an earlier report never carry over.
            deviceParams = new HashMap();
            deviceParams.put("ver", "" + ver);
            deviceParams.put("aid", aid);
            deviceParams.put("cnl", String.valueOf(CallIndiaApplication.getProductCode()));
            deviceParams.put("mcc", mcc);
            deviceParams.put("src", inviteSource);
            deviceParams.put("model", model);
            deviceParams.put("os", os);
            deviceParams.put("kid", "");
        }
        catch (Exception e)
        {
            Log.e("excepiton", "AccountManager:" + e.getMessage());
        }
        
        // Outside the try block, so the client receives a map even after an exception.
        apiClient.setCommonParams(deviceParams);
    }
    
    public static AccountManager getInstance()
    {
        return instance;
    }
    
    /**
     * Creates the shared instance on the first call and keeps that first context; contexts passed
     * on later calls are ignored.
     */
    public static AccountManager obtain(Context context)
    {
        if (instance == null)
        {
            instance = new AccountManager(context);
        }
        
        return instance;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    public String getPhone()
    {
        return phone;
    }
    
    public int getBalance()
    {
        return balance;
    }
    
    public int getTodayBalance()
    {
        return todayBalance;
    }
    
    public int getCreditInitial()
    {
        return creditInitial;
    }
    
    public int getTodayCount()
    {
        return todayCount;
    }
    
    public String getSipUsername()
    {
        return sipUsername;
    }
    
    public String getSipPassword()
    {
        return sipPassword;
    }
    
    public int getRate()
    {
        return rate;
    }
    
    public void setRate(int r)
    {
        rate = r;
    }
    
    /**
     * True once today's amount is at or above the limit. The limit is 30000 until a rewards reply
     * sets another value, and reset() resets it to 30000.
     */
    public boolean isDailyLimitReached()
    {
        return todayBalance >= dayCreditLimit;
    }
    
    public int getVideoCredit()
    {
        return videoCredit;
    }
    
    /**
     * Null for a country code that no price reply has stored yet.
     */
    public PriceInfo getPriceInfo(String countryCode)
    {
        return (PriceInfo) priceInfos.get(countryCode);
    }
    
    /**
     * Returns the internal array itself, not a copy, so callers see later writes by
     * onRewardsResponse and clearRewards.
     */
    public int[] getRewards()
    {
        return rewards;
    }
    
    public String getSipIp()
    {
        return sipIp;
    }
    
    public boolean isInviterAllowed()
    {
        return inviteEnabled;
    }
    
    public String getInviterUserId()
    {
        return inviterUserId;
    }
    
    public int getNativeAdShowTime()
    {
        return nativeAdShowTime;
    }
    
    public boolean isBusy()
    {
        return busy;
    }
    
    /**
     * boundPhone records the requested number, while the phone field changes only when
     * onBindPhoneResponse reports success.
     */
    public void bindPhone(String phone, int tag)
    {
        this.boundPhone = phone;
        apiClient.bindPhone(uid, token, phone, tag);
    }
    
    /**
     * Marks the manager busy and discards the previous custom data until onCustomDataResponse
     * runs or the request fails in transport. Unlike the other requests, token comes before uid
     * in this call.
     */
    public void requestVideoCredit()
    {
        busy = true;
        clearCustomData();
        
        apiClient.getVideoCredit(token, uid, 1, 0);
    }
    
    public void requestInvite(String inviterUid, int tag)
    {
       apiClient.postInvite(uid, token, inviterUid, tag);
    }
    
    public void requestAddCredit(int eventType, int credit)
    {
        apiClient.addCredit(uid, token, eventType, credit);
    }
    
    public void requestBindPhone(String phone)
    {
        bindPhone(phone, 0);
    }
    
    public void requestPhoneRate(String phone)
    {
        apiClient.ratePhone(uid, token, phone, 0);
    }
    
    public void requestInviteInfo()
    {
        apiClient.getInviteInfo(uid, token);
    }
    
    public void requestCredit()
    {
        apiClient.getCredit(uid, token);
    }
    
    /**
     * Zeroes creditInitial and all five reward slots before sending, so getRewards reports zeros
     * until the reply arrives.
     */
    public void requestRandomCredit(int count, boolean isLess)
    {
        clearRewards();
        apiClient.getRandomCredit(uid, token, count, isLess);
    }
    
    public void requestDestroyAccount()
    {
        apiClient.destroyAccount(uid, token, 0);
    }
    
    public void requestSmsRate(String phone)
    {
        apiClient.rateBySms(uid, token, phone, 0);
    }
    
    public void requestAccountInfo()
    {
        apiClient.getAccount(uid, token);
    }
    
    public void requestGooglePay(String cent, String purchaseData, String signature, String purchaseToken, boolean fromUser)
    {
        apiClient.payGoogle(uid, token, cent, purchaseData, signature, purchaseToken, fromUser, 0);
    }
    
    /**
     * Token comes before uid here as well, in the same way as requestVideoCredit.
     */
    public void requestVideoCreditCheck(String customData)
    {
        apiClient.checkVideoCredit(token, uid, 1, customData, 0);
    }
    
    public void requestSignCredit()
    {
        apiClient.signCredit(uid, token);
    }
    
    public void requestConfig()
    {
        apiClient.getConfig(0);
    }
    
    public void requestPurchaseCheck(String productId)
    {
        apiClient.checkGooglePurchase(uid, token, productId, 0);
    }
    
    public void requestCreditCheck()
    {
        apiClient.checkCredit(uid, token, 0);
    }
    
    public void requestGoogleProducts()
    {
        apiClient.getGoogleProducts(0);
    }
    
    public void requestInstallConfig()
    {
        apiClient.getInstallConfig(0);
    }
    
    public void requestNotice()
    {
        apiClient.getNotice(0);
    }
    
    public void requestPollfishQuery(String requestUuid)
    {
        apiClient.queryPollfish(requestUuid, uid, token, 0);
    }
    
    public void requestVerificationCode(String phone)
    {
        apiClient.sendVerificationCode(uid, token, phone, 0);
    }
    
    public void requestVerifyCode(String code)
    {
        apiClient.verifyCode(uid, token, code, 0);
    }
    
    public void requestInstallReport(String packageName)
    {
        apiClient.reportInstall(uid, token, packageName, 0);
    }
    
    /**
     * Log bytes are sent as single-line Base64, and a null or empty log sends an empty string. For
     * example, bytes 1, 2, 3 encode to "AQID". The return value is whatever the client's send call
     * returns.
     */
    public boolean sendFeedback(String content, String email, byte[] log)
    {
        String d = "";
        if (log != null && log.length > 0)
        {
            d = Base64.encodeToString(log, Base64.NO_WRAP);
        }
        
        return apiClient.sendFeedback(uid, token, content, email, d);
    }
    
    public void bindEmail(String email, String password)
    {
        apiClient.bindEmail(uid, token, email, password);
    }
    
    /**
     * A null map or one with fewer than two entries is refused without a request; a one-entry map
     * returns false.
     */
    public boolean submitReport(Map data)
    {
        if (data == null || data.size() <= 1)
        {
            return false;
        }
        
        return apiClient.reportInfos(uid, token, data);
    }
    
    /**
     * The email is held in accountName and copied into email only when the login reply succeeds.
     */
    public void login(String email, String password)
    {
        accountName = email;
        apiClient.loginByEmail(email, password);
    }
    
    /**
     * Clears credentials, balances and invite state in memory and writes the same cleared values
     * to CallSettings in one commit, then clears the rewards. priceInfos, adPriority, the config
     * arrays and the listener set are left as they are.
     */
    public void reset()
    {
        token = "";
        uid = "";
        email = "";
        phone = "";
        rate = 0;
        balance = 0;
        sipUsername = "";
        sipPassword = "";
        todayBalance = 0;
        dayCreditLimit = 30000;
        todayCount = 150;
        inviterUserId = "";
        inviteEnabled = true;
        packageNames = null;
        
        CallSettings.getInstance()
            .setCredentials(token, uid)
            .setEmail(email)
            .setPhone(phone)
            .setRate(rate)
            .setBalance(balance)
            .setSipUser(sipUsername)
            .setSipPassword(sipPassword)
            .setSlot(0)
            .setCheckCount(0)
            .setCheckDateString("")
            .setInviteCount(0)
            .setInviteBalance(0)
            .setInviteRid(inviterUserId)
            .setInviteEnabled(inviteEnabled)
            .setPackageNames(packageNames)
            .commit();
        
        clearRewards();
    }
    
    public void createAccount()
    {
        apiClient.createAccount();
    }
    
    /**
     * Subclass hook, read once by the constructor to pick the body format and the ApiClient
     * protocol.
     */
    protected int getProtocolType()
    {
        return 2;
    }
    
    /**
     * Returns null for any status other than 200, for a missing or empty Authorization header, and
     * for a body that cannot be read or parsed. It does not look at the error field, so callers
     * that need the server message use this instead of parseResponse.
     */
    protected JSONObject parseJson(Response resp)
    {
        try
        {
            if (resp.code() != 200)
            {
                return null;
            }
            
            String json = null;
            if (protocolType == 1)
            {
                json = resp.body().string();
            }
            else
            {
                // the body is encoded; the Authorization header carries the key for the native decoder
                byte[] data = resp.body().bytes();
                // This local shadows the token field: it holds the header value, not the account
                // token.
                String token = resp.header("Authorization");
                
                if (token == null || token.length() == 0)
                {
                    return null;
                }
                
                json = BaseCoreJni.gdd2j(CallIndiaApplication.getAppContext(), data, token.getBytes());
            }
            
            return new JSONObject(json);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Adds the error check to parseJson and returns null for a non-zero error. A reply with no
     * error key throws, the exception is caught, and the parsed object is still returned, so
     * callers treat it as a success.
     */
    protected JSONObject parseResponse(Response resp)
    {
        JSONObject data = null;
        try
        {
            data = parseJson(resp);
            if (data == null)
            {
                return null;
            }
            
            int error = data.getInt("error");
            if (error != 0)
            {
                return null;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return data;
    }
    
    /**
     * Dispatches on the event number the client put in the bundle. Numbers with their own handler
     * are listed here; every other number, such as 19 or 30, goes to handleOtherEvent.
     */
    @Override
    public void onResult(Bundle data, Response resp)
    {
        int event = data.getInt("event");
        switch (event)
        {
            case 1:
                onAccountResponse(resp);
                break;
                
            case 2:
                onBindEmailResponse(resp);
                break;
                
            case 3:
                onLoginResponse(resp);
                break;
                
            case 4:
                onBindPhoneResponse(resp, data);
                break;
                
            case 5:
                onAccountInfoResponse(resp, data);
                break;
                
            case 6:
                onCreditResponse(resp);
                break;
                
            case 7:
                onAddCreditResponse(resp, data);
                break;
                
            case 8:
                onSignResponse(resp);
                break;
                
            case 9:
                onInviterResponse(resp, data);
                break;
                
            case 10:
                onRewardsResponse(resp);
                break;
                
            case 11:
                onInviteStats(resp);
                break;
                
            case 12:
                onFeedbackResponse(resp);
                break;
                
            case 13:
                onConfigResponse(resp, data);
                break;
                
            case 15:
                onPriceResponse(resp, data);
                break;
                
            case 16:
                onInstallReportResponse(resp, data);
                break;
                
            case 17:
                onCreditsResponse(resp, data);
                break;
                
            case 18:
                onSurveyResponse(resp, data);
                break;
                
            case 29:
                onCustomDataResponse(resp, data);
                break;
                
            default:
                handleOtherEvent(event, resp, data);
                break;
        }
    }
    
    /**
     * Transport failures always report -1. The bundle first gets the generic network message,
     * which listeners see for events that forward it (4, 5, 9, 13, 29 and the default branch).
     * Events 2 and 3 build their own bundle with another string, and the rest pass null or a new
     * bundle.
     */
    @Override
    public void onError(Bundle data)
    {
        int event = data.getInt("event");
        int msgId = R.string.http_error_network;
        
        data.putString("message", CallIndiaApplication.getStringRes(msgId));
        
        switch (event)
        {
            case 1:
                notifyAccountFailed(-1);
                break;
                
            case 2:
                notifyBindEmailFailed(-1, context.getString(R.string.network_error));
                break;
                
            case 3:
                notifyLoginFailed(-1, context.getString(R.string.network_error));
                break;
                
            case 4:
                notifyBindPhoneFailed(-1, data);
                break;
                
            case 5:
                notifyAccountInfoFailed(-1, data);
                break;
                
            case 6:
                notifyCreditFailed(-1);
                break;
                
            case 7:
                // event_type is copied from the request bundle so listeners learn which credit
                // event failed.
                int eventType = data.getInt("event_type");
                notifyAddCreditFailed(-1, eventType);
                break;
                
            case 8:
                notifySignFailed(-1);
                break;
                
            case 9:
                notifyInviterFailed(-1, data);
                break;
                
            case 10:
                notifyRewardsFailed(-1);
                break;
                
            case 11:
                notifyInviteFailed(-1);
                break;
                
            case 12:
                notifyFeedbackFailed(-1);
                break;
                
            case 13:
                notifyConfigFailed(-1, data);
                break;
                
            // Clears busy so a video-credit request that failed in transport does not leave the
            // manager busy.
            case 29:
                busy = false;
                notifyListeners(event, -1, data);
                break;
                
            default:
                notifyListeners(event, -1, data);
                break;
        }
    }
    
    /**
     * Each listener's canHandle is asked with the event and the bundle's caller_tag, which is 0
     * when the bundle is null or lacks it. Notify helpers that pass null or build a new bundle
     * therefore always deliver tag 0; only handlers that forward the request bundle keep its tag.
     */
    protected synchronized void notifyListeners(int event, int result, Bundle data)
    {
        int tag = 0;
        if (data != null)
        {
            tag = data.getInt("caller_tag", 0);
        }
        
        for (Object o : listeners)
        {
            ResultCallback l = (ResultCallback) o;
            if (l.canHandle(event, tag))
            {
                l.onResult(event, result, data);
            }
        }
    }
    
    /**
     * Shared path for events without their own handler: parseResponse first, then the matching
     * parse method, then result 0 or -2. An event number missing from this switch still reports 0
     * whenever the reply parses with error 0; for example event 26 with {"error":0} reaches
     * listeners as a success.
     */
    protected void handleOtherEvent(int event, Response resp, Bundle data)
    {
        boolean ok = true;
        
        JSONObject parsedData = parseResponse(resp);
        if (parsedData != null)
        {
            switch (event)
            {
                case 19:
                    ok = parseProducts(parsedData, data);
                    break;
                    
                case 20:
                    ok = parseCode(parsedData, data);
                    break;
                    
                case 21:
                    ok = parseBalanceAndToday(parsedData, data);
                    break;
                    
                case 22:
                    ok = parseInfos(parsedData, data);
                    break;
                    
                case 23:
                    ok = parsePrice(parsedData, data);
                    break;
                    
                case 24:
                    ok = parseBalance(parsedData, data);
                    break;
                    
                case 25:
                    ok = parsePhone(parsedData, data);
                    break;
                    
                case 27:
                    ok = parseNotice(parsedData, data);
                    break;
                    
                case 28:
                    ok = parseNoop(parsedData, data);
                    break;
                    
                case 30:
                    ok = parseSuccess(parsedData, data);
                    break;
                    
                default:
                    break;
            }
        }
        else
        {
            ok = false;
        }
        
        if (ok)
        {
            notifyListeners(event, 0, data);
        }
        else
        {
            notifyListeners(event, -2, data);
        }
    }
    
    /**
     * Uses parseJson rather than parseResponse so that a server error code and message reach
     * listeners instead of a generic -2.
     */
    protected void onLoginResponse(Response resp)
    {
        try
        {
            JSONObject data = parseJson(resp);
            if (data == null)
            {
                notifyLoginFailed(-2, context.getString(R.string.network_error));
                return;
            }
            
            int error = data.getInt("error");
            if (error != 0)
            {
                String message = data.getString("message");
                notifyLoginFailed(error, message);
                return;
            }
            
            // These required keys throw if absent, which ends in the generic -2 failure before any
            // field has changed.
            String u = data.getString("uid");
            String td = data.getString("token");
            int b = data.getInt("balance");
            int tb = data.getInt("today_balance");
            int r = data.getInt("rate");
            String p = data.getString("phone");
            int signLimit = 0;
            String signDate = "";
            boolean inviteeEnabled = true;
            String rid = null;
            // Optional keys are read in order, and the first missing one stops the rest. For
            // example, a reply without invitee_enable keeps signLimit and signDate as read, leaves
            // inviteeEnabled true and sets rid to empty.
            try
            {
                signLimit = data.getInt("sign_sequence_times");
                signDate = data.getString("last_sign_date");
                
                int ie = data.getInt("invitee_enable");
                inviteeEnabled = ie != 0;
                
                rid = data.getString("inviter_userid");
            }
            catch (JSONException e)
            {
                rid = "";
            }
            
            // An inviter id of "0" is stored as empty, the same rule onInviterResponse and
            // onAccountInfoResponse follow.
            if (TextUtils.equals(rid, "0"))
            {
                rid = "";
            }
            
            // A missing sip object throws here and leads to the generic failure before any field
            // changes. Otherwise email takes the address that was passed to login.
            JSONObject sip = data.getJSONObject("sip");
            if (sip != null)
            {
                sipUsername = sip.getString("username");
                sipPassword = sip.getString("password");
                uid = u;
                token = td;
                email = accountName;
                phone = p;
                balance = b;
                todayBalance = tb;
                rate = r;
                inviterUserId = rid;
                this.inviteEnabled = inviteeEnabled;
                
                // Login also saves the sign-in check count and date, which account creation does
                // not.
                CallSettings.getInstance()
                    .setCredentials(token, uid)
                    .setEmail(email)
                    .setSipUser(sipUsername)
                    .setSipPassword(sipPassword)
                    .setBalance(balance)
                    .setRate(r)
                    .setPhone(phone)
                    .setCheckCount(signLimit)
                    .setCheckDateString(signDate)
                    .setInviteRid(inviterUserId)
                    .setInviteEnabled(this.inviteEnabled)
                    .commit();
                
                notifyLoginOk();
                return;
            }
        }
        catch (JSONException e)
        {
            
        }
        
        // Reached only through a JSON exception, since every other path returns earlier.
        notifyLoginFailed(-2, context.getString(R.string.network_error));
    }
    
    /**
     * An error reply or an unreadable body reports event 6 as failed with -2; a transport failure
     * is reported by onError with -1.
     */
    protected void onCreditResponse(Response resp)
    {
        try
        {
            JSONObject data = parseResponse(resp);
            if (data == null)
            {
                notifyCreditFailed(-2);
                return;
            }
            
            balance = data.getInt("balance");
            
            CallSettings.getInstance()
                .setBalance(balance)
                .commit();
            
            notifyCreditOk();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            notifyCreditFailed(-2);
        }
    }
    
    /**
     * The invite totals are only persisted, not kept in fields; getInviteCredit and getInviteCount
     * read them back from CallSettings.
     */
    protected void onInviteStats(Response resp)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int inviteCount = data.getInt("invite_count");
                int inviteBalance = data.getInt("invite_balance");
                
                CallSettings.getInstance()
                    .setInviteCount(inviteCount)
                    .setInviteBalance(inviteBalance)
                    .commit();
                
                notifyInviteOk();
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        notifyInviteFailed(-2);
    }
    
    /**
     * Success means only that the reply passed parseResponse; the body is not inspected.
     */
    protected void onFeedbackResponse(Response resp)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            notifyFeedbackOk();
        }
        else
        {
            notifyFeedbackFailed(-2);
        }
    }
    
    /**
     * Fields are assigned as they are read, so a key missing part way leaves the earlier fields
     * updated and still reports -2. Only videoCredit is persisted; the other values live in memory
     * only.
     */
    protected void onRewardsResponse(Response resp)
    {
        try
        {
            JSONObject data = parseJson(resp);
            if (data == null)
            {
                notifyRewardsFailed(-2);
                return;
            }
            
            int error = data.getInt("error");
            if (error != 0)
            {
                // The server's error code is passed through as the result, so listeners can tell
                // it from the -2 used for unreadable replies.
                notifyRewardsFailed(error);
                return;
            }
            
            creditInitial = data.getInt("credit_initial");
            
            JSONArray items = data.getJSONArray("rewards");
            // Copies at most five values. A reply of seven rewards fills slots 0 to 4, and a reply
            // of three fills slots 0 to 2 and leaves slots 3 and 4 as they were, which is zero
            // after requestRandomCredit.
            for (int i=0; i<items.length() && i<rewards.length; i++)
            {
                rewards[i] = items.getInt(i);
            }
            
            videoCredit = data.getInt("video_credit");
            
            CallSettings.getInstance()
                .setVideoCredit(videoCredit)
                .commit();
            
            todayCount = data.getInt("today_count");
            todayBalance = data.getInt("today_balance");
            dayCreditLimit = data.getInt("day_credit_limit");
            
            notifyRewardsOk();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            notifyRewardsFailed(-2);
        }
    }
    
    /**
     * An empty email in an otherwise good reply counts as failure -2 with the generic network
     * message.
     */
    protected void onBindEmailResponse(Response resp)
    {
        try
        {
            JSONObject data = parseJson(resp);
            if (data == null)
            {
                notifyBindEmailFailed(-2, context.getString(R.string.network_error));
                return;
            }
            
            int error = data.getInt("error");
            if (error != 0)
            {
                String message = data.getString("message");
                notifyBindEmailFailed(error, message);
                return;
            }
            
            String s = data.getString("email");
            if (s.length() > 0)
            {
                email = s;
                
                CallSettings.getInstance()
                    .setEmail(s)
                    .commit();
                
                notifyBindEmailOk(s);
                
                return;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        notifyBindEmailFailed(-2, context.getString(R.string.network_error));
    }
    
    /**
     * event_type is read from the request bundle before parsing so both outcomes report it.
     * todayBalance is updated here but only balance is persisted.
     */
    protected void onAddCreditResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        int eventType = ext.getInt("event_type");
        if (data != null)
        {
            try
            {
                balance = data.getInt("balance");
                todayBalance = data.getInt("today_balance");
                
                CallSettings.getInstance()
                    .setBalance(balance)
                    .commit();
                
                notifyAddCreditOk(eventType);
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        notifyAddCreditFailed(-2, eventType);
    }
    
    /**
     * Puts credits into the request bundle, so listeners get the value together with the original
     * caller tag.
     */
    protected void onCreditsResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int credits = data.getInt("credits");
                ext.putInt("credits", credits);
                
                notifyListeners(17, 0, ext);
                return;
            }
            catch(JSONException e)
            {
                
            }
        }
        
        notifyListeners(17, -2, ext);
    }
    
    /**
     * Balance is read and saved only when survey_credits is positive; zero credits still report
     * success with the balance unchanged.
     */
    protected void onSurveyResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int credits = data.getInt("survey_credits");
                ext.putInt("survey_credits", credits);
                
                if (credits > 0)
                {
                    balance = data.getInt("balance");
                    
                    CallSettings.getInstance()
                        .setBalance(balance)
                        .commit();
                }
                
                notifyListeners(18, 0, ext);
                return;
            }
            catch(JSONException e)
            {
                
            }
        }
        
        notifyListeners(18, -2, ext);
    }
    
    /**
     * Saves the new balance and forwards the request bundle, so the caller tag survives on both
     * outcomes.
     */
    protected void onInstallReportResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                balance = data.getInt("balance");
                
                CallSettings.getInstance()
                    .setBalance(balance)
                    .commit();
                
                notifyInstallReportOk(ext);
                
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        notifyListeners(16, -2, ext);
    }
    
    /**
     * A successful reply turns inviting off, in memory and in settings, whatever inviter id it
     * returns. A non-zero error is passed through as the result.
     */
    protected void onInviterResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseJson(resp);
        if (data != null)
        {
            try
            {
                int error = data.getInt("error");
                if (error != 0)
                {
                    notifyInviterFailed(error, ext);
                    return;
                }
                
                inviterUserId = data.getString("inviter_userid");
                if (TextUtils.equals(inviterUserId, "0"))
                {
                    inviterUserId = "";
                }
                
                inviteEnabled = false;
                
                CallSettings.getInstance()
                    .setInviteRid(inviterUserId)
                    .setInviteEnabled(inviteEnabled)
                    .commit();
                
                notifyInviterOk(ext);
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        notifyInviterFailed(-2, ext);
    }
    
    /**
     * inviter_userid and rate are assigned before invitee_enable is read, so a reply missing that
     * key changes them in memory, persists nothing and reports -2.
     */
    protected void onAccountInfoResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                inviterUserId = data.getString("inviter_userid");
                rate = data.getInt("rate");
                if (TextUtils.equals(inviterUserId, "0"))
                {
                    inviterUserId = "";
                }
                
                int ie = data.getInt("invitee_enable");
                inviteEnabled = ie != 0;
                
                CallSettings.getInstance()
                    .setInviteRid(inviterUserId)
                    .setInviteEnabled(inviteEnabled)
                    .setRate(rate)
                    .commit();
                
                notifyAccountInfoOk(ext);
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        notifyAccountInfoFailed(-2, ext);
    }
    
    /**
     * An empty uid or token counts as failure -2. The email saved is the one currently held, which
     * is empty after reset.
     */
    protected void onAccountResponse(Response resp)
    {
        try
        {
            JSONObject data = parseResponse(resp);
            if (data != null)
            {
                String u = data.getString("uid");
                String tok = data.getString("token");
                if (u.length() > 0 && tok.length() > 0)
                {
                    int r = data.getInt("rate");
                    int b = data.getInt("balance");
                    
                    JSONObject sip = data.getJSONObject("sip");
                    if (sip != null)
                    {
                        sipUsername = sip.getString("username");
                        sipPassword = sip.getString("password");
                        uid = u;
                        token = tok;
                        rate = r;
                        balance = b;
                        
                        CallSettings.getInstance()
                            .setCredentials(token, uid)
                            .setEmail(email)
                            .setSipUser(sipUsername)
                            .setSipPassword(sipPassword)
                            .setBalance(balance)
                            .setRate(rate)
                            .commit();
                        
                        notifyAccountOk();
                        return;
                    }
                    
                    return;
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
        notifyAccountFailed(-2);
    }
    
    /**
     * Every failure puts a message into the request bundle: the server's message for an error
     * reply, otherwise the invalid-data string.
     */
    protected void onBindPhoneResponse(Response resp, Bundle ext)
    {
        try
        {
            JSONObject data = parseJson(resp);
            if (data == null)
            {
                ext.putString("message", CallIndiaApplication.getStringRes(R.string.http_error_jsondata_invalid));
                notifyBindPhoneFailed(-2, ext);
                return;
            }
            
            int error = data.getInt("error");
            if (error != 0)
            {
                String message = data.getString("message");
                ext.putString("message", message);
                notifyBindPhoneFailed(error, ext);
                return;
            }
            
            // balance and phone both come from the reply, so the persisted phone is the server's
            // value, not the one sent in bindPhone.
            balance = data.getInt("balance");
            
            String p = data.getString("phone");
            phone = p;
            
            CallSettings.getInstance()
                .setPhone(p)
                .setBalance(balance)
                .commit();
            
            notifyBindPhoneOk(ext);
            
            return;
        }
        catch(JSONException e)
        {
            
        }
        
        ext.putString("message", CallIndiaApplication.getStringRes(R.string.http_error_jsondata_invalid));
        notifyBindPhoneFailed(-2, ext);
    }
    
    /**
     * mcc, prob, sip_ips and interstitial_ad_req are required: a missing one throws and fails the
     * whole reply with -2, though sip_ips may already be saved if only interstitial_ad_req is
     * missing. The later keys are read in their own try blocks, so their absence does not fail the
     * reply.
     */
    protected void onConfigResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                String[] newCountries = null;
                int[] newProbs = null;
                
                JSONArray array = data.getJSONArray("mcc");
                // An empty array leaves the new value null, and null is what gets saved and
                // assigned.
                if (array != null && array.length() > 0)
                {
                    newCountries = new String[array.length()];
                    for (int i = 0; i < array.length(); i++)
                    {
                        newCountries[i] = array.getString(i);
                    }
                }
                
                array = data.getJSONArray("prob");
                if (array != null && array.length() > 0)
                {
                    newProbs = new int[array.length()];
                    for (int i = 0; i < array.length(); i++)
                    {
                        newProbs[i] = array.getInt(i);
                    }
                }
                
                array = data.getJSONArray("sip_ips");
                if (array != null && array.length() > 0)
                {
                    // Only the first address is kept and it is saved at once, ahead of the other
                    // config values.
                    sipIp = array.getString(0);
                    CallSettings.getInstance()
                        .setSipIp(sipIp)
                        .commit();
                }
                
                int[] newAdProbs = null;
                array = data.getJSONArray("interstitial_ad_req");
                if (array != null && array.length() > 0)
                {
                    newAdProbs = new int[array.length()];
                    for (int i = 0; i < array.length(); i++)
                    {
                        newAdProbs[i] = array.getInt(i);
                    }
                }
                
                try
                {
                    String[] newPackageNames = null;
                    array = data.getJSONArray("package_names");
                    if (array != null && array.length() > 0)
                    {
                        newPackageNames = new String[array.length()];
                        for (int i = 0; i < array.length(); i++)
                        {
                            newPackageNames[i] = array.getString(i);
                        }
                    }
                    // Reached only when the key exists, so an absent key keeps the earlier list
                    // while an empty array sets null.
                    packageNames = newPackageNames;
                }
                catch(JSONException e)
                {
                    
                }
                
                int[] signCredits = null;
                try
                {
                    array = data.getJSONArray("sign_credits_seq");
                    // Needs at least seven values and takes the first seven; a shorter or missing
                    // array makes signCredits null, and null is saved.
                    if (array != null && array.length() >= 7)
                    {
                        signCredits = new int[7];
                        for (int i = 0; i < 7; i++)
                        {
                            signCredits[i] = array.getInt(i);
                        }
                    }
                }
                catch(JSONException e)
                {
                    
                }
                
                int rf = -1;
                try
                {
                    rf = data.getInt("recommend_freecall");
                }
                catch(JSONException e)
                {
                    
                }
                
                // A missing key leaves -1, so the previous value stays; zero is accepted.
                if (rf >= 0)
                {
                    recommendFreecall = rf;
                }
                
                int nativeTime = -1;
                try
                {
                    nativeTime = data.getInt("native_ad_show_time");
                }
                catch(JSONException e)
                {
                    
                }
                
                // Zero, a negative value or a missing key keeps the previous time.
                if (nativeTime > 0)
                {
                    nativeAdShowTime = nativeTime;
                }
                
                try
                {
                    data.getInt("slot_ad_type");
                }
                catch(JSONException e)
                {

                }
                
                // Cleared before parsing, so an empty or missing ad_priority leaves the map empty,
                // and a failure part way keeps only the entries parsed so far.
                synchronized (adPriority)
                {
                    try
                    {
                        adPriority.clear();
                        array = data.getJSONArray("ad_priority");
                        if (array != null && array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                // each entry maps "type1_type2_..." to one priority list
                                JSONObject typeObj = array.getJSONObject(i);
                                // Only one key of each object is used. An empty object throws
                                // here; the catch below ends parsing for the remaining entries.
                                String type = (String) typeObj.keys().next();
                                JSONArray prioArray = typeObj.getJSONArray(type);
                                
                                List prioList = new ArrayList();
                                for (int k = 0; k < prioArray.length(); k++)
                                {
                                    prioList.add(prioArray.getInt(k));
                                }
                                
                                // A key such as 1_3 with [2,0,1] maps both "1" and "3" to the same
                                // list object; empty pieces from a key like 1__3 are skipped.
                                String[] types = type.split("_");
                                for (int j = 0; j < types.length; j++)
                                {
                                    if (types[j].length() > 0)
                                    {
                                        adPriority.put(types[j], prioList);
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        
                    }
                }
                
                // Persists the new values before copying them into fields, so after success
                // settings and memory hold the same arrays.
                CallSettings.getInstance()
                    .setRecommendedCountries(newCountries)
                    .setRcProbs(newProbs)
                    .setAdProbs(newAdProbs)
                    .setNextAdTime(nativeAdShowTime)
                    .setRfcProb(recommendFreecall)
                    .setPackageNames(packageNames)
                    .setSignCredits(signCredits)
                    .commit();
                
                probs = newProbs;
                countries = newCountries;
                adProbs = newAdProbs;
                
                notifyConfigOk(ext);
                
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        notifyConfigFailed(-2, ext);
    }
    
    /**
     * Balance, check count and today's date are saved whenever the four keys are present, yet a
     * sign_credit of 0 then reports failure -2 with that state already changed.
     */
    protected void onSignResponse(Response resp)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int credits = data.getInt("sign_credit");
                balance = data.getInt("balance");
                todayBalance = data.getInt("today_balance");
                int signCount = data.getInt("sign_times");
                
                CallSettings.getInstance()
                    .setBalance(balance)
                    .setCheckCount(signCount)
                    .setCheckDate(Calendar.getInstance())
                    .commit();
                
                if (credits > 0)
                {
                    notifySignCredit(credits);
                    return;
                }
            }
            catch(JSONException e)
            {
                
            }
        }
        
        notifySignFailed(-2);
    }
    
    /**
     * The country key comes from the reply's phone field, and rate becomes the latest price
     * whatever the country.
     */
    protected void onPriceResponse(Response resp, Bundle ext)
    {
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int price = data.getInt("price");
                String timeZone = data.getString("time_zone");
                String countryCode = data.getString("phone");
                
                rate = price;
                priceInfos.put(countryCode, new PriceInfo(price, timeZone));
                
                notifyPriceOk(ext);
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        notifyListeners(15, -2, ext);
    }
    
    protected void onCustomDataResponse(Response resp, Bundle ext)
    {
        // The busy flag set by requestVideoCredit is cleared as soon as any reply for event 29
        // arrives, whether it succeeds or fails. A transport error goes through onError, which
        // clears it as well.
        busy = false;
        
        JSONObject data = parseResponse(resp);
        if (data != null)
        {
            try
            {
                int error = data.getInt("error");
                if (error == 0)
                {
                    customData = data.getString("custom_data");
                    notifyListeners(29, 0, ext);
                    return;
                }
            }
            catch(JSONException e)
            {
                
            }
        }
        
        notifyListeners(29, -2, ext);
    }
    
    public void clearCustomData()
    {
        customData = "";
    }
    
    /**
     * Zeroes the array in place so references already handed out by getRewards see the change.
     */
    protected void clearRewards()
    {
        creditInitial = 0;
        
        for (int i = 0; i < rewards.length; i++)
        {
            rewards[i] = 0;
        }
    }
    
    public String getCustomData()
    {
        return customData;
    }
    
    /**
     * Copies persisted values into fields. todayBalance, todayCount and dayCreditLimit are not
     * restored and keep their current values.
     */
    public void loadSettings()
    {
        CallSettings cs = CallSettings.getInstance();
        
        token = cs.getToken();
        uid = cs.getUserId();
        email = cs.getEmail();
        phone = cs.getPhone();
        balance = cs.getBalance();
        rate = cs.getRate();
        sipUsername = cs.getSipUser();
        sipPassword = cs.getSipPassword();
        countries = cs.getRecommendedCountries();
        probs = cs.getRcProbs();
        adProbs = cs.getAdProbs();
        sipIp = cs.getSipIp();
        inviterUserId = cs.getInviteRid();
        inviteEnabled = cs.isInviteEnabled();
        nativeAdShowTime = cs.getNextAdTime();
        
        cs.getSlotAdt();
        packageNames = cs.getPackageNames();
        
        recommendFreecall = cs.getRfcProb();
        
        // A cached value of 0 keeps the current videoCredit, which is 100 until a rewards reply
        // changes it.
        int cachedCredit = cs.getVideoCredit();
        if (cachedCredit != 0)
        {
            videoCredit = cachedCredit;
        }
    }
    
    /**
     * Builds a new bundle, so listeners get tag 0 rather than the request's caller tag.
     */
    protected void notifyAddCreditOk(int eventType)
    {
        Bundle data = new Bundle();
        data.putInt("event_type", eventType);
        
        notifyListeners(7, 0, data);
    }
    
    public int getInviteCredit()
    {
        return CallSettings.getInstance().getInviteBalance();
    }
    
    public int getInviteCount()
    {
        return CallSettings.getInstance().getInviteCount();
    }
    
    /**
     * Waits for any notification in progress to finish. Adding the same callback twice keeps one
     * entry, since the set ignores duplicates.
     */
    public synchronized void addListener(ResultCallback callback)
    {
        listeners.add(callback);
    }
    
    public synchronized void removeListener(ResultCallback callback)
    {
        listeners.remove(callback);
    }
    
    protected void notifyBindEmailFailed(int result, String message)
    {
        Bundle data = new Bundle();
        data.putString("message", message);
        
        notifyListeners(2, result, data);
    }
    
    protected void notifyBindEmailOk(String email)
    {
        Bundle data = new Bundle();
        data.putString("email", email);
        
        notifyListeners(2, 0, data);
    }
    
    protected void notifySignFailed(int result)
    {
        notifyListeners(8, result, null);
    }
    
    protected void notifyLoginOk()
    {
        notifyListeners(3, 0, null);
    }
    
    protected void notifyBindPhoneOk(Bundle data)
    {
        notifyListeners(4, 0, data);
    }
    
    protected void notifyInstallReportOk(Bundle data)
    {
        notifyListeners(16, 0, data);
    }
    
    protected void notifyCreditOk()
    {
        notifyListeners(6, 0, null);
    }
    
    protected void notifyInviteOk()
    {
        notifyListeners(11, 0, null);
    }
    
    protected void notifyFeedbackOk()
    {
        notifyListeners(12, 0, null);
    }
    
    protected void notifyFeedbackFailed(int result)
    {
        notifyListeners(12, result, null);
    }
    
    protected void notifyInviteFailed(int result)
    {
        notifyListeners(11, result, null);
    }
    
    protected void notifyAccountInfoOk(Bundle ext)
    {
        notifyListeners(5, 0, ext);
    }
    
    protected void notifyAccountInfoFailed(int result, Bundle ext)
    {
        notifyListeners(5, result, ext);
    }
    
    protected void notifyInviterOk(Bundle ext)
    {
        notifyListeners(9, 0, ext);
    }
    
    protected void notifyInviterFailed(int result, Bundle ext)
    {
        notifyListeners(9, result, ext);
    }
    
    protected void notifyConfigFailed(int result, Bundle ext)
    {
        notifyListeners(13, result, ext);
    }
    
    protected void notifyConfigOk(Bundle ext)
    {
        notifyListeners(13, 0, ext);
    }
    
    /**
     * Success for event 8 carries the granted credit under sign_credit; a failure passes no
     * bundle.
     */
    protected void notifySignCredit(int credit)
    {
        Bundle data = new Bundle();
        data.putInt("sign_credit", credit);
        
        notifyListeners(8, 0, data);
    }
    
    /**
     * Success passes an empty bundle while failure passes null, so listeners for event 10 must
     * allow a null bundle.
     */
    protected void notifyRewardsOk()
    {
        Bundle data = new Bundle();
        notifyListeners(10, 0, data);
    }
    
    protected void notifyPriceOk(Bundle data)
    {
        notifyListeners(15, 0, data);
    }
    
    protected void notifyRewardsFailed(int result)
    {
        notifyListeners(10, result, null);
    }
    
    protected void notifyBindPhoneFailed(int result, Bundle data)
    {
        notifyListeners(4, result, data);
    }
    
    protected void notifyCreditFailed(int result)
    {
        notifyListeners(6, result, null);
    }
    
    protected void notifyAccountFailed(int result)
    {
        notifyListeners(1, result, null);
    }
    
    protected void notifyAccountOk()
    {
        notifyListeners(1, 0, null);
    }
    
    /**
     * The message is either the server's text for an error reply or the network error string.
     */
    protected void notifyLoginFailed(int result, String message)
    {
        Bundle data = new Bundle();
        data.putString("message", message);
        
        notifyListeners(3, result, data);
    }
    
    protected void notifyAddCreditFailed(int result, int eventType)
    {
        Bundle data = new Bundle();
        data.putInt("event_type", eventType);
        
        notifyListeners(7, result, data);
    }
}
