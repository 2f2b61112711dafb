/*
 * Builds and sends the app's backend HTTP calls. Each public request method checks that base
 * device data has been set, copies it with a fresh timestamp, adds its own fields, and passes the
 * map together with a Bundle tagged by an event number to sendPostRequest. That method serializes
 * the map to JSON with Gson and stores the JSON and URL in the Bundle; for security levels other
 * than 1 it hands them to sendPostRequestV2, which posts asynchronously through OkHttp. Replies
 * come back through onFailure and onResponse, which log an outcome report, may retry once against
 * a second host, and forward results to the registered AccountServiceCallback.
 */
package me.freecall.callindia.core;

import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.core.http.HttpClientCallback;
import me.freecall.callindia.core.http.HttpClientCallbackAdapter;
import me.freecall.callindia.report.AccountServiceReport;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements HttpClientCallback so the adapter attached to each call reports back here first,
 * letting retry and outcome reporting happen before the external callback is told.
 */
public class AccountService implements HttpClientCallback {
	
	/**
	 * Receives final results; it may be null, and then results are only reported, never forwarded.
	 */
	protected AccountServiceCallback mCallback;
	
	//基础数据，所有的参数最终都合并到这儿来，然后通过JSON传给服务器
	protected Map<String, Object> mPhoneData;
	
	/**
	 * Base URLs are read from string resources in the constructor, and every request URL is one of
	 * these plus a path constant; mRetryHostUrl is used only by doRetryConnect to swap the host
	 * prefix.
	 */
	protected String mHostUrl;
	protected String mRetryHostUrl;
	/**
	 * Only reportInfo posts here, and onFailure and onResponse skip outcome reporting for any URL
	 * that starts with this value.
	 */
	protected String mReportUrl;
	
	/**
	 * A single client is shared by every request; it is built once in the constructor with
	 * connection-failure retry enabled.
	 */
	protected OkHttpClient mHttpClient;

    /**
     * Path constants start empty and are filled by initUrlBySecurityLevel; a path left empty makes
     * a request post to the bare host URL.
     */
    protected String URL_METHOD_CREATE_ACCOUNT = "";
    protected String URL_METHOD_BIND_EMAIL = "";
    protected String URL_METHOD_LOGIN_BY_EMAIL = "";
    protected String URL_METHOD_BIND_PHONE = "";
    protected String URL_METHOD_GET_ACCOUNT_INFO = "";
    protected String URL_METHOD_GET_CREDIT = "";
    protected String URL_METHOD_ADD_CREDIT = "";
    protected String URL_METHOD_SIGN_FOR_CREDIT = "";
    protected String URL_METHOD_INVITE_FOR_CREDIT = "";
    protected String URL_METHOD_RAND_CREDIT = "";
    protected String URL_METHOD_GET_INVITE = "";
    protected String URL_METHOD_FEEDBACK_REPORT = "";
    protected String URL_METHOD_CONFIG_GET = "";
    protected String URL_METHOD_REPORT_INFO = "";
    protected String URL_METHOD_GET_CALL_RATE_INFO = "";
    protected String URL_METHOD_INSTALL_REPORT = "";

    /**
     * These paths and URL_METHOD_CREDIT_CHECK are set only in the non-level-1 branch, so at level
     * 1 they stay empty.
     */
    protected String URL_METHOD_POLLFISH_REQUEST = "";
    protected String URL_METHOD_POLLFISH_QUERY = "";
    protected String URL_METHOD_GOOGLE_PRODUCT = "";
    protected String URL_METHOD_GOOGLE_CHECK = "";
    protected String URL_METHOD_GOOGLE_PAY = "";
    protected String URL_METHOD_INSTALL_CONF = "";
    protected String URL_METHOD_RATE_SMS = "";
    protected String URL_METHOD_SEND_SMS = "";
    protected String URL_METHOD_VERIFY_CODE = "";
    protected String URL_METHOD_CREDIT_CHECK = "";
    protected String URL_METHOD_NOTICE_GET = "";
    protected String URL_METHOD_DELETE_ACCOUNT = "";
	
	/**
	 * Sent as "plat" by bindEmail and loginByEmail only.
	 */
	protected static final String PLAT_VER_3 = "3";
	
	/**
	 * Bundle key for the caller id that many methods pass through unchanged, so a callback can
	 * tell which caller issued the request.
	 */
	public static final String CALLER_TAG = "caller_tag";
	
	/**
	 * Bundle key under which every request stores its HTTP_EVENT_* number; onFailure and
	 * onResponse read it back to fill in the report's method.
	 */
	public static final String HTTP_EVENT_KEY = "event";
	
	//--------------接口方法事件标识-----------------
	public static final int HTTP_EVENT_CREATE_ACCOUNT = 1;/*账户创建*/
	public static final int HTTP_EVENT_BIND_EMAIL = 2;/*绑定邮箱*/
	public static final int HTTP_EVENT_LOGIN_BY_EMAIL = 3;/*邮箱登录*/
	public static final int HTTP_EVENT_BIND_PHONE = 4;/*绑定手机号码*/
	public static final int HTTP_EVENT_GET_ACCOUNT_INFO = 5;/*获取账户信息*/
	public static final int HTTP_EVENT_GET_CREDIT = 6;/*获取信用点*/
	public static final int HTTP_EVENT_ADD_CREDIT = 7;/*增加信用点*/
	public static final int HTTP_EVENT_SIGN_FOR_CREDIT = 8;/*每日签到得信用点*/
	public static final int HTTP_EVENT_INVITE_FOR_CREDIT = 9;/*邀请得信用点*/
	public static final int HTTP_EVENT_RAND_CREDIT = 10;/*随机赠送信用点*/
	public static final int HTTP_EVENT_GET_INVITE= 11;/*获取邀请列表*/
	public static final int HTTP_EVENT_FEEDBACK_REPORT = 12;/*提交问题反馈*/
	public static final int HTTP_EVENT_CONFIG_GET = 13;/*获取配置信息*/
	public static final int HTTP_EVENT_REPORT_INFO = 14;/*上报设备信息*/
	public static final int HTTP_EVENT_GET_CALL_RATE_INFO = 15;/*获取拨打电话费率*/
	public static final int HTTP_EVENT_INSTALL_REPORT = 16;/*安装查询*/

    /**
     * Numbers continue from 17 to 28, one per path constant; only distinct values let a callback
     * reading HTTP_EVENT_KEY tell the requests apart.
     */
    public static final int HTTP_EVENT_POLLFISH_REQUEST = 17;/*Pollfish问卷数量请求*/
    public static final int HTTP_EVENT_POLLFISH_QUERY = 18;/*Pollfish请求问卷*/
    public static final int HTTP_EVENT_GOOGLE_PRODUCT = 19;/*获取Goolge产品列表*/
    public static final int HTTP_EVENT_GOOGLE_CHECK = 20;/*检查拉取Goolge产品*/
    public static final int HTTP_EVENT_GOOGLE_PAY = 21;/*Goolge充值*/
    public static final int HTTP_EVENT_INSTALL_CONF = 22;/*INSTALL CONF*/
    public static final int HTTP_EVENT_RATE_SMS = 23;/*RATE SMS*/
    public static final int HTTP_EVENT_SEND_SMS = 24;/*SEND SMS*/
    public static final int HTTP_EVENT_VERIFY_CODE = 25;/*VERIFY CODE*/
    public static final int HTTP_EVENT_CREDIT_CHECK = 26;/*CHECK CREDIT*/
    public static final int HTTP_EVENT_NOTICE_GET = 27;/*角标以及对应数字*/
    public static final int HTTP_EVENT_DELETE_ACCOUNT = 28;/*删除账号*/
	//--------------签名参数------------------
	protected String mSignKey = "";
    protected static final String SIGN_PASSWORD = "YOUR_SIGN_PASSWORD";
	protected static final String SIGN_ALGORITHM = "HmacMD5";
	
	/**
	 * Level 1 selects the /v1/ paths; any other value selects the /v2/ paths and the
	 * sendPostRequestV2 transport.
	 */
	protected int mSecurityLevel = 1;
	/**
	 * Bundle keys that keep each request's URL and JSON body, so doRetryConnect can resend without
	 * the original map.
	 */
	protected static final String POST_URL = "post_url";
	protected static final String POST_JSON_DATA = "json_data";
	protected static final String POST_DATA_SIGN = "data_sign";
	
	/**
	 * Builds the shared client, reads the three host URLs through the application context, then
	 * chooses paths; initUrlBySecurityLevel must run after mSecurityLevel is assigned because it
	 * branches on that field.
	 */
	public AccountService(final int securityLevel){
		final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
		httpClientBuilder.retryOnConnectionFailure(true);
		// The factory comes from createSSLSocketFactory, which uses the platform's default key and
		// trust managers.
		httpClientBuilder.sslSocketFactory(createSSLSocketFactory());
		mHttpClient = httpClientBuilder.build();
		
		mHostUrl = CallIndiaApplication.getContext().getString(R.string.freecall_host_url);
		mRetryHostUrl = CallIndiaApplication.getContext().getString(R.string.freecall_retry_host_url);
		mReportUrl = CallIndiaApplication.getContext().getString(R.string.freecall_report_host_url);

		mSecurityLevel = securityLevel;
		initUrlBySecurityLevel();

	}

	/**
	 * Example: at level 1 createAccount posts to mHostUrl + "/v1/account/create/", and at level 2
	 * to mHostUrl + "/v2/account/create/"; only the else branch sets the credit-check path and
	 * event paths 17 to 28.
	 */
	protected void initUrlBySecurityLevel(){
        if(mSecurityLevel == 1) {
            URL_METHOD_CREATE_ACCOUNT = "/v1/account/create/";
            URL_METHOD_BIND_EMAIL = "/v1/account/bind/";
            URL_METHOD_LOGIN_BY_EMAIL = "/v1/account/login/";
            URL_METHOD_BIND_PHONE = "/v1/account/bind/phone/";
            URL_METHOD_GET_ACCOUNT_INFO = "/v1/account/get/";
            URL_METHOD_GET_CREDIT = "/v1/credit/get/";
            URL_METHOD_ADD_CREDIT = "/v1/credit/add/";
            URL_METHOD_SIGN_FOR_CREDIT = "/v1/credit/sign/";
            URL_METHOD_INVITE_FOR_CREDIT = "/v1/credit/invite/";
            URL_METHOD_RAND_CREDIT = "/v1/credit/rand/";
            URL_METHOD_GET_INVITE = "/v1/credit/invite/get/";
            URL_METHOD_FEEDBACK_REPORT = "/v1/feedback/report/";
            URL_METHOD_CONFIG_GET = "/v1/conf/get/";
            URL_METHOD_REPORT_INFO = "/v1/infos/report/";
            URL_METHOD_GET_CALL_RATE_INFO = "/v1/rate/phone/";
            URL_METHOD_INSTALL_REPORT = "/v1/install/report/";
        }else{
            URL_METHOD_CREATE_ACCOUNT = "/v2/account/create/";
            URL_METHOD_BIND_EMAIL = "/v2/account/bind/";
            URL_METHOD_LOGIN_BY_EMAIL = "/v2/account/login/";
            URL_METHOD_BIND_PHONE = "/v2/account/bind/phone/";
            URL_METHOD_GET_ACCOUNT_INFO = "/v2/account/get/";
            URL_METHOD_GET_CREDIT = "/v2/credit/get/";
            URL_METHOD_ADD_CREDIT = "/v2/credit/add/";
            URL_METHOD_SIGN_FOR_CREDIT = "/v2/credit/sign/";
            URL_METHOD_INVITE_FOR_CREDIT = "/v2/credit/invite/";
            URL_METHOD_RAND_CREDIT = "/v2/credit/rand/";
            URL_METHOD_GET_INVITE = "/v2/credit/invite/get/";
            URL_METHOD_CREDIT_CHECK = "/v2/credit/check/";
            URL_METHOD_FEEDBACK_REPORT = "/v2/feedback/report/";
            URL_METHOD_CONFIG_GET = "/v2/conf/get/";
            URL_METHOD_REPORT_INFO = "/v2/infos/report/";
            URL_METHOD_GET_CALL_RATE_INFO = "/v2/rate/phone/";
            URL_METHOD_INSTALL_REPORT = "/v2/install/report/";
            URL_METHOD_POLLFISH_REQUEST = "/v2/pollfish/request/";
            URL_METHOD_POLLFISH_QUERY = "/v2/pollfish/query/";
            URL_METHOD_GOOGLE_PRODUCT = "/v2/google/product/";
            URL_METHOD_GOOGLE_CHECK = "/v2/google/check/";
            URL_METHOD_GOOGLE_PAY = "/v2/google/pay/";
            URL_METHOD_INSTALL_CONF = "/v2/install/conf/";
            URL_METHOD_RATE_SMS = "/v2/rate/sm/";
            URL_METHOD_SEND_SMS = "/v2/vcode/send/";
            URL_METHOD_VERIFY_CODE = "/v2/vcode/verify/";
            URL_METHOD_NOTICE_GET = "/v2/notice/get/";
            URL_METHOD_DELETE_ACCOUNT = "/v2/account/destroy/";
        }
	}
	/**
	 * Sends only the base data plus "ts"; when base data is missing, this and the other void
	 * methods return without a request or any callback.
	 */
	public void createAccount(){
		if(!this.checkPhoneDataValid()){
			return;
		}
		// Working on a copy keeps per-request fields out of mPhoneData, so one call's uid or
		// password never reaches the next call.
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		final String url = mHostUrl + URL_METHOD_CREATE_ACCOUNT;

		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_CREATE_ACCOUNT));
	}
	
	public void bindEmail(final String uid, final String token, final String email, final String password){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		// Fields put after the copy overwrite any base-data key of the same name.
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("plat", PLAT_VER_3);
		phoneInfoMap.put("email", email);
		phoneInfoMap.put("password", password);
		
		final String url = mHostUrl + URL_METHOD_BIND_EMAIL;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_BIND_EMAIL));
	}
	
	public void loginByEmail(final String email, final String password){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("plat", PLAT_VER_3);
		phoneInfoMap.put("email", email);
		phoneInfoMap.put("password", password);
		
		final String url = mHostUrl + URL_METHOD_LOGIN_BY_EMAIL;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_LOGIN_BY_EMAIL));
	}

    /**
     * "verify" is always sent as 1, and the caller id rides in the Bundle for the callback.
     */
    public void bindPhone(String uid, String token, String phone, int caller){
        if(!this.checkPhoneDataValid()){
            return;
        }

        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        phoneInfoMap.put("phone", phone);
        phoneInfoMap.put("verify", 1);

        String url = mHostUrl + URL_METHOD_BIND_PHONE;
        Bundle data = getBundleByEvent(HTTP_EVENT_BIND_PHONE);
        data.putInt(CALLER_TAG, caller);
        sendPostRequest(url, phoneInfoMap, data);
    }
	
	public void getAccountInfo(final String uid, final String token){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		final String url = mHostUrl + URL_METHOD_GET_ACCOUNT_INFO;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_GET_ACCOUNT_INFO));
	}
	
	public void getCredit(final String uid, final String token){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		final String url = mHostUrl + URL_METHOD_GET_CREDIT;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_GET_CREDIT));
	}
	
	/**
	 * eventType and credit are sent as JSON numbers under "event_type" and "credit".
	 */
	public void addCredit(final String uid, final String token, final int eventType, final int credit){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("event_type", eventType);
		phoneInfoMap.put("credit", credit);
		
		final String url = mHostUrl + URL_METHOD_ADD_CREDIT;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_ADD_CREDIT));
	}
	
	public void signForCredit(final String uid, final String token){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		final String url = mHostUrl + URL_METHOD_SIGN_FOR_CREDIT;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_SIGN_FOR_CREDIT));
	}
	
	public void inviteForCredit(final String uid, final String token, final String inviteUid, final int caller){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("invite_uid", inviteUid);
		
		final String url = mHostUrl + URL_METHOD_INVITE_FOR_CREDIT;
        final Bundle data = getBundleByEvent(HTTP_EVENT_INVITE_FOR_CREDIT);
        data.putInt(CALLER_TAG, caller);
		sendPostRequest(url, phoneInfoMap, data);
	}
	
	/**
	 * The boolean is sent as the integer "lc", 1 for true and 0 for false, next to "cc" as given.
	 */
	public void randCredit(final String uid, final String token, final int cc, final boolean licc){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("cc", cc);
		phoneInfoMap.put("lc", licc ? 1 : 0);
		
		final String url = mHostUrl + URL_METHOD_RAND_CREDIT;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_RAND_CREDIT));
	}
	
	public void getInvite(final String uid, final String token){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		final String url = mHostUrl + URL_METHOD_GET_INVITE;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_GET_INVITE));
	}
	
	/**
	 * Sends base data only; the caller id is the one value that distinguishes replies from
	 * different callers.
	 */
	public void getConf(final int caller){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		
		final String url = mHostUrl + URL_METHOD_CONFIG_GET;
        final Bundle data = getBundleByEvent(HTTP_EVENT_CONFIG_GET);
        data.putInt(CALLER_TAG, caller);
		sendPostRequest(url, phoneInfoMap, data);
	}
	
	/**
	 * "phone" is put before uid and token, but order has no effect because the body is a HashMap.
	 */
	public void getCallRateInfo(final String uid, final String token, final String phone, final int caller){
		if(!this.checkPhoneDataValid()){
			return;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("phone", phone);
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		final String url = mHostUrl + URL_METHOD_GET_CALL_RATE_INFO;
        final Bundle data = getBundleByEvent(HTTP_EVENT_GET_CALL_RATE_INFO);
        data.putInt(CALLER_TAG, caller);
		sendPostRequest(url, phoneInfoMap, data);
	}
	
	/**
	 * Returns false only when base data is missing; true means the request was handed on, not that
	 * it was delivered.
	 */
	public boolean feedback(final String uid, final String token, final String content, final String email, final String log){
		if(!this.checkPhoneDataValid()){
			return false;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("email", email);
		phoneInfoMap.put("content", content);
		phoneInfoMap.put("log", log);
		
		final String url = mHostUrl + URL_METHOD_FEEDBACK_REPORT;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_FEEDBACK_REPORT));
		return true;
	}

	public void installAppReport(String uid, String token, String packageName, int caller){
		if(!this.checkPhoneDataValid()){
			return;
		}
		Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		phoneInfoMap.put("package_name", packageName);

		String url = mHostUrl + URL_METHOD_INSTALL_REPORT;
		Bundle data = getBundleByEvent(HTTP_EVENT_INSTALL_REPORT);
		data.putInt(CALLER_TAG, caller);
		sendPostRequest(url, phoneInfoMap, data);
	}
	
	/**
	 * Posts to mReportUrl, so the outcome of this call is never reported; doRetryConnect retries
	 * it only if the report URL begins with mHostUrl.
	 */
	public boolean reportInfo(final String uid, final String token, final Map<String, Object> infoMap){
		if(!this.checkPhoneDataValid()){
			return false;
		}
		final Map<String, Object> phoneInfoMap = getPhoneDataCopy();
		phoneInfoMap.put("uid", uid);
		phoneInfoMap.put("token", token);
		
		// infoMap must not be null; its entries are put last, so they overwrite base data and even
		// uid, token or ts when keys collide.
		for(Map.Entry<String, Object> entry : infoMap.entrySet()){
			phoneInfoMap.put(entry.getKey(), entry.getValue());
		}
		
		final String url = mReportUrl + URL_METHOD_REPORT_INFO;
		sendPostRequest(url, phoneInfoMap, getBundleByEvent(HTTP_EVENT_REPORT_INFO));
		return true;
	}

    /**
     * type is sent as "cpa"; sendRequest builds the URL from mHostUrl and a Bundle holding the
     * event and caller.
     */
    public boolean pollfishRequest(int type, String uuid, String uid, String token, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("cpa", type);
        phoneInfoMap.put("request_uuid", uuid);
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);

        sendRequest(URL_METHOD_POLLFISH_REQUEST, HTTP_EVENT_POLLFISH_REQUEST, phoneInfoMap, caller);
        return true;
    }

    public boolean pollfishQuery(String uuid, String uid, String token, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("request_uuid", uuid);
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);

        sendRequest(URL_METHOD_POLLFISH_QUERY, HTTP_EVENT_POLLFISH_QUERY, phoneInfoMap, caller);
        return true;
    }


    /**
     * Sends base data only, through the same sendRequest shortcut.
     */
    public boolean queryGoogleProduct(int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        sendRequest(URL_METHOD_GOOGLE_PRODUCT, HTTP_EVENT_GOOGLE_PRODUCT, phoneInfoMap, caller);
        return true;
    }

    public boolean googleCheck(String uid, String token, String product_id, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        phoneInfoMap.put("productid", product_id);
        sendRequest(URL_METHOD_GOOGLE_CHECK, HTTP_EVENT_GOOGLE_CHECK, phoneInfoMap, caller);
        return true;
    }

    /**
     * Builds its own Bundle instead of using sendRequest so it can add "from_user" and
     * "purchase_token"; the purchase token travels only in the Bundle for the callback and is not
     * part of the JSON body.
     */
    public boolean googlePay(String uid, String token, String creditCent, String inAppPurchaseData, String inAppDataSignature, String purchaseToken, boolean fromUser, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        // The amount is passed through as a string, not converted to a number.
        phoneInfoMap.put("cent", creditCent);
        phoneInfoMap.put("inapp_purchase_data", inAppPurchaseData);
        phoneInfoMap.put("inapp_data_signature", inAppDataSignature);

        Bundle data = new Bundle();
        data.putInt(HTTP_EVENT_KEY, HTTP_EVENT_GOOGLE_PAY);
        data.putInt(CALLER_TAG, caller);
        data.putBoolean("from_user", fromUser);
        data.putString("purchase_token", purchaseToken);
        sendPostRequest(mHostUrl + URL_METHOD_GOOGLE_PAY, phoneInfoMap, data);
        return true;
    }

    public boolean getInstallConf(int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        sendRequest(URL_METHOD_INSTALL_CONF, HTTP_EVENT_INSTALL_CONF, phoneInfoMap, caller);
        return true;
    }

    /**
     * The recipients string is sent under the key "phone".
     */
    public boolean rateSMS(String uid, String token, String recipients, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        phoneInfoMap.put("phone", recipients);

        sendRequest(URL_METHOD_RATE_SMS, HTTP_EVENT_RATE_SMS, phoneInfoMap, caller);
        return true;
    }

    public boolean sendSMS(String uid, String token, String phone, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        phoneInfoMap.put("phone", phone);

        sendRequest(URL_METHOD_SEND_SMS, HTTP_EVENT_SEND_SMS, phoneInfoMap, caller);
        return true;
    }

    public boolean verifyCode(String uid, String token, String code, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        phoneInfoMap.put("code", code);

        sendRequest(URL_METHOD_VERIFY_CODE, HTTP_EVENT_VERIFY_CODE, phoneInfoMap, caller);
        return true;
    }


    public boolean creditCheck(String uid, String token, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        sendRequest(URL_METHOD_CREDIT_CHECK, HTTP_EVENT_CREDIT_CHECK, phoneInfoMap, caller);
        return true;
    }

    public boolean noticeGet(int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        sendRequest(URL_METHOD_NOTICE_GET, HTTP_EVENT_NOTICE_GET, phoneInfoMap, caller);
        return true;
    }

    /**
     * Posts to the path set as "/v2/account/destroy/", which is empty at level 1.
     */
    public boolean deleteAccount(String uid, String token, int caller){
        if(!this.checkPhoneDataValid()){
            return false;
        }
        Map<String, Object> phoneInfoMap = getPhoneDataCopy();
        phoneInfoMap.put("uid", uid);
        phoneInfoMap.put("token", token);
        sendRequest(URL_METHOD_DELETE_ACCOUNT, HTTP_EVENT_DELETE_ACCOUNT, phoneInfoMap, caller);
        return true;
    }

	public void setCallback(AccountServiceCallback callback){
		mCallback = callback;
	}
	
	/**
	 * Stores the given map itself, not a copy, so later changes the caller makes to it show up in
	 * every following request.
	 */
	public void setBaseData(final Map<String, Object> phoneInfoMap){
		mPhoneData = phoneInfoMap;
	}
	
	/**
	 * Every request method stops at this check; null and empty maps both count as unset.
	 */
	protected boolean checkPhoneDataValid(){
		if(mPhoneData == null || mPhoneData.size() == 0){
			return false;
		}
		return true;
	}
	
	/**
	 * "ts" is added after putAll, so it replaces any "ts" in the base data; each request therefore
	 * carries its own millisecond timestamp.
	 */
	protected Map<String, Object> getPhoneDataCopy(){
		final Map<String, Object> phoneInfoMap = new HashMap<>();
		phoneInfoMap.putAll(mPhoneData);
		phoneInfoMap.put("ts", System.currentTimeMillis());
		return phoneInfoMap;
	}
	
	/**
	 * Holds only the event number; callers add CALLER_TAG or other keys when needed.
	 */
	protected Bundle getBundleByEvent(int event){
		final Bundle data = new Bundle();
		data.putInt(HTTP_EVENT_KEY, event);
		return data;
	}

    /**
     * Always prefixes mHostUrl, so methods using this shortcut cannot target the report host.
     */
    protected void sendRequest(String method, int event, Map<String, Object> phoneInfoMap, int caller){
        final String url = mHostUrl + method;
        final Bundle data = new Bundle();
        data.putInt(HTTP_EVENT_KEY, event);
        data.putInt(CALLER_TAG, caller);
        sendPostRequest(url, phoneInfoMap, data);
    }
	
	/**
	 * The Bundle must be fresh per request, because the URL and JSON stored here are what
	 * doRetryConnect and the callbacks later read back.
	 */
	protected void sendPostRequest(String url, final Map<String, Object> phoneInfoMap, final Bundle data){
		
		final Gson gson = new Gson();
		// Gson writes each map value by its runtime type, so ints stay JSON numbers and strings
		// stay strings; example: {uid:"7", cc:3} becomes {"uid":"7","cc":3} plus ts, with key
		// order following the HashMap.
		final String jsonData = gson.toJson(phoneInfoMap);
		data.putString(POST_JSON_DATA, jsonData);
		data.putString(POST_URL, url);

		if(mSecurityLevel != 1) {
			sendPostRequestV2(url, jsonData, data);
		}
	}

    /**
     * A single timestamp is taken and used both as input to BaseCoreJni.ged2 and in the
     * Authorization header, so the two always match within one send.
     */
    protected void sendPostRequestV2(String url, final String dataInfo, final Bundle bundle){
        final long timestamp = System.currentTimeMillis();
        String timestampStr = timestamp + "";
        // getBytes() uses the platform default charset, which is UTF-8 on Android; the native
        // result is posted unchanged as the request body.
        byte[] body = BaseCoreJni.ged2(CallIndiaApplication.getAppType(), dataInfo.getBytes(), timestampStr.getBytes());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body);

        // Header value is the millisecond timestamp, a colon, then the value of
        // CallIndiaApplication.getAppCnl().
        String key = timestamp + ":" + CallIndiaApplication.getAppCnl();
        Request request = new Request.Builder().url(url).addHeader("Authorization", key).post(requestBody).build();
        // enqueue returns at once and runs the call in the background; the adapter holds the
        // Bundle so the reply arrives tagged with its event, caller and URL.
        mHttpClient.newCall(request).enqueue(new HttpClientCallbackAdapter(bundle, this));
	}
	
	/**
	 * Returns null when the TLS context cannot be created or initialised, since every exception is
	 * swallowed.
	 */
	protected SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers of the platform
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (final Exception e) {
        	//ignore
        }
        return ssfFactory;
    }
	
	/**
	 * Resends once on the retry host when the failed URL starts with mHostUrl and a different,
	 * non-empty retry host is set; with host H, retry R and path P, URL H+P becomes R+P, which
	 * normally stops a second swap unless R itself begins with H.
	 */
	protected boolean doRetryConnect(final Bundle bundle){
		final String bundleUrl = bundle.getString(POST_URL);
		if(bundleUrl.indexOf(mHostUrl) == 0 && mRetryHostUrl != null && mRetryHostUrl.length() > 0 && !mHostUrl.equals(mRetryHostUrl)){
			final String jsonData = bundle.getString(POST_JSON_DATA);
			
			final String newUrl = mRetryHostUrl + bundleUrl.substring(mHostUrl.length());
			// The Bundle's URL is rewritten before resending, so the next onFailure or onResponse
			// sees the retry URL.
			bundle.putString(POST_URL, newUrl);
			if(mSecurityLevel == 1){
				bundle.getString(POST_DATA_SIGN);
			}else{
				sendPostRequestV2(newUrl, jsonData, bundle);
			}
			// Returns true whenever the swap conditions hold, telling onFailure not to notify the
			// callback yet.
			return true;
		}
		return false;
	}
	
	@Override
	public void onFailure(Bundle bundle, IOException e) {
		final String url = bundle.getString(POST_URL);
		final int event = bundle.getInt(HTTP_EVENT_KEY);

		// Error code -1 marks a transport failure, apart from HTTP status codes reported in
		// onResponse.
		if(!(url.indexOf(mReportUrl) == 0)){
			new AccountServiceReport()
				.setMethod(event)
				.setUrl(url)
				.setResult(false)
				.setErrorCode(-1)
				.setErrorMessage(e.getMessage())
				.report();
		}
		
		if(doRetryConnect(bundle)){
			return;
		}
		
		if(mCallback != null){
			mCallback.onFailure(bundle);
		}
	}

	@Override
	public void onResponse(Bundle bundle, Response response) {
		if(mCallback != null){
			mCallback.onResponse(bundle, response);
		}
		
		final String url = bundle.getString(POST_URL);
		final int event = bundle.getInt(HTTP_EVENT_KEY);
		final int responseCode = response.code();
		// Only status 200 marks success; for example a 404 is forwarded to the callback and
		// reported with result false and error code 404.
		final boolean result = (responseCode == 200) ? true : false;
		if(!(url.indexOf(mReportUrl) == 0)){
			new AccountServiceReport()
				.setMethod(event)
				.setUrl(url)
				.setResult(result)
				.setErrorCode(responseCode)
				.report();
		}
	}
	
	/**
	 * The Bundle given back always holds the event number, URL and JSON body, plus the caller id
	 * or payment extras where the request added them.
	 */
	public interface AccountServiceCallback{
		void onFailure(Bundle bundle);
		void onResponse(Bundle bundle, Response response);
	}
	
}
