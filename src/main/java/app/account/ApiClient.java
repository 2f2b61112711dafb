/*
 * Builds and sends the app's account, credit, purchase, config and report requests. Each public
 * request method requires non-empty common params, takes a fresh map from createParams, adds its
 * own fields and hands a url and an event-tagged Bundle to postRequest. postRequest serializes the
 * map to JSON and records it and the url in the bundle; unless apiVersion is 1, sendEncrypted then
 * posts it asynchronously on the shared OkHttp client. onFailure and onSuccess report stats, move
 * a failed base-host request to the backup host, and forward outcomes to the ResultListener, so
 * setCommonParams and setListener belong before any request.
 */
package app.account;

import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.BaseCoreJni;

import net.whatscall.freecall.R;

import app.callback.BundleListener;
import app.callback.BundleCallback;

import app.stats.StatsEvent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient implements BundleListener {
    /**
     * Optional; onSuccess and onFailure skip the callback when it is null, so results are dropped
     * until setListener is called.
     */
    protected ResultListener listener;
    /**
     * Stored as given by setCommonParams, not copied, so later changes to the caller's map show up
     * in later requests; createParams copies it into each request map.
     */
    protected Map commonParams;

    /**
     * Built once in the constructor and shared by every request, including backup retries; it
     * retries on connection failure and checks host names through SystemHostnameVerifier.
     */
    protected OkHttpClient httpClient;

    /**
     * Host prefixes read from string resources; every request url is one of them followed by a
     * path field, and only reportInfos builds its url from reportUrl.
     */
    protected String baseUrl;
    protected String backupUrl;
    protected String reportUrl;

    /**
     * Paths start empty and are filled by initPaths; paths that initPaths sets only for versions
     * other than 1 stay empty under version 1, leaving the url as the bare host.
     */
    protected String createAccountPath = "";
    protected String bindAccountPath = "";
    protected String loginPath = "";
    protected String bindPhonePath = "";
    protected String getAccountPath = "";
    protected String getCreditPath = "";
    protected String addCreditPath = "";
    protected String signCreditPath = "";
    protected String inviteCreditPath = "";
    protected String randCreditPath = "";
    protected String inviteGetPath = "";
    protected String feedbackReportPath = "";
    protected String confGetPath = "";
    protected String infosReportPath = "";
    protected String ratePhonePath = "";
    protected String installReportPath = "";
    protected String pollfishRequestPath = "";
    protected String pollfishQueryPath = "";
    protected String googleProductPath = "";
    protected String googleCheckPath = "";
    protected String googlePayPath = "";
    protected String installConfPath = "";
    protected String rateSmPath = "";
    protected String sendVcodePath = "";
    protected String verifyVcodePath = "";
    protected String creditCheckPath = "";
    protected String noticeGetPath = "";
    protected String destroyAccountPath = "";
    protected String videoCreditGetPath = "";
    protected String videoCreditCheckPath = "";
    protected String extraPath = "";

    /**
     * 1 selects the /v1 paths and makes postRequest stop before sending; any other value selects
     * the /v2 paths and encrypted posting.
     */
    protected int apiVersion = 1;

    /**
     * onResult gets the bundle with the raw Response for any HTTP status; onError gets only the
     * bundle, once a transport failure could not be moved to the backup host.
     */
    public interface ResultListener {
        void onResult(Bundle bundle, Response response);
        void onError(Bundle bundle);
    }

    /**
     * Delegates each check to the platform default verifier, looked up at every call rather than
     * captured once.
     */
    private static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslsession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
        }
    }

    /**
     * versionCode becomes apiVersion and picks both the path set and the sending mode.
     */
    public ApiClient(int versionCode) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.hostnameVerifier(new SystemHostnameVerifier());
        httpClient = builder.build();

        baseUrl = CallIndiaApplication.getAppContext().getString(R.string.freecall_host_url);
        backupUrl = CallIndiaApplication.getAppContext().getString(R.string.freecall_retry_host_url);
        reportUrl = CallIndiaApplication.getAppContext().getString(R.string.freecall_report_host_url);
        apiVersion = versionCode;

        // Must follow the apiVersion assignment above, because initPaths branches on it; called
        // earlier, it would always see the field's default of 1.
        initPaths();
    }

    /**
     * Protected so a subclass can supply other paths. Version 1 sets sixteen paths; every other
     * version sets the same endpoints under /v2 plus the credit check, pollfish, google, install
     * conf, sms rate, vcode, notice, destroy and video credit paths.
     */
    protected void initPaths() {
        if (apiVersion == 1) {
            createAccountPath = "/v1/account/create/";
            bindAccountPath = "/v1/account/bind/";
            loginPath = "/v1/account/login/";
            bindPhonePath = "/v1/account/bind/phone/";
            getAccountPath = "/v1/account/get/";
            getCreditPath = "/v1/credit/get/";
            addCreditPath = "/v1/credit/add/";
            signCreditPath = "/v1/credit/sign/";
            inviteCreditPath = "/v1/credit/invite/";
            randCreditPath = "/v1/credit/rand/";
            inviteGetPath = "/v1/credit/invite/get/";
            feedbackReportPath = "/v1/feedback/report/";
            confGetPath = "/v1/conf/get/";
            infosReportPath = "/v1/infos/report/";
            ratePhonePath = "/v1/rate/phone/";
            installReportPath = "/v1/install/report/";
        } else {
            createAccountPath = "/v2/account/create/";
            bindAccountPath = "/v2/account/bind/";
            loginPath = "/v2/account/login/";
            bindPhonePath = "/v2/account/bind/phone/";
            getAccountPath = "/v2/account/get/";
            getCreditPath = "/v2/credit/get/";
            addCreditPath = "/v2/credit/add/";
            signCreditPath = "/v2/credit/sign/";
            inviteCreditPath = "/v2/credit/invite/";
            randCreditPath = "/v2/credit/rand/";
            inviteGetPath = "/v2/credit/invite/get/";
            creditCheckPath = "/v2/credit/check/";
            feedbackReportPath = "/v2/feedback/report/";
            confGetPath = "/v2/conf/get/";
            infosReportPath = "/v2/infos/report/";
            ratePhonePath = "/v2/rate/phone/";
            installReportPath = "/v2/install/report/";
            pollfishRequestPath = "/v2/pollfish/request/";
            pollfishQueryPath = "/v2/pollfish/query/";
            googleProductPath = "/v2/google/product/";
            googleCheckPath = "/v2/google/check/";
            googlePayPath = "/v2/google/pay/";
            installConfPath = "/v2/install/conf/";
            rateSmPath = "/v2/rate/sm/";
            sendVcodePath = "/v2/vcode/send/";
            verifyVcodePath = "/v2/vcode/verify/";
            noticeGetPath = "/v2/notice/get/";
            destroyAccountPath = "/v2/account/destroy/";
            videoCreditGetPath = "/v2/credit/video/get/";
            videoCreditCheckPath = "/v2/credit/video/check/";
        }
    }

    /**
     * Builds a TLS socket factory with default key and trust managers and a fresh SecureRandom;
     * any exception is swallowed and null is returned, so callers must handle null.
     */
    protected SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null trust managers select the platform's default certificate validation.
            context.init(null, null, new SecureRandom());

            factory = context.getSocketFactory();
        } catch (Exception e) {
        }
        return factory;
    }

    /**
     * tag travels in the bundle as caller_tag so the listener can tell which caller asked; it is
     * not sent to the server.
     */
    public void postInvite(String uid, String token, String invite_uid, int tag) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("invite_uid", invite_uid);

        String url = baseUrl + inviteCreditPath;
        Bundle bundle = createBundle(BUNDLE_INVITE_REQ);
        bundle.putInt("caller_tag", tag);

        postRequest(url, params, bundle);
    }

    /**
     * event_type is sent and also copied into the bundle, so the result handler knows which event
     * the credit was for without parsing json_data.
     */
    public void addCredit(String uid, String token, int event_type, int credit) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("event_type", event_type);
        params.put("credit", credit);

        String url = baseUrl + addCreditPath;
        Bundle bundle = createBundle(BUNDLE_ADD_CREDIT_REQ);
        bundle.putInt("event_type", event_type);

        postRequest(url, params, bundle);
    }

    /**
     * plat is the fixed string 3, as in loginByEmail; email and password go into the JSON body
     * with the uid and token of the account to bind.
     */
    public void bindEmail(String uid, String token, String email, String pass) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("plat", "3");
        params.put("email", email);
        params.put("password", pass);

        String url = baseUrl + bindAccountPath;
        Bundle bundle = createBundle(BUNDLE_BIND_EMAIL_REQ);

        postRequest(url, params, bundle);
    }

    /**
     * Boolean request methods return false only when common params are missing; true means the
     * request was handed to postRequest, not that it succeeded, and under apiVersion 1 nothing is
     * sent.
     */
    public boolean checkCredit(String uid, String token, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        postEvent(creditCheckPath, BUNDLE_VCREDIT_CHECK_REQ, params, tag);
        return true;
    }

    /**
     * productid carries the product string; the outcome reaches the listener with event
     * BUNDLE_CHECK_PURCHASE_REQ and the given caller_tag.
     */
    public boolean checkGooglePurchase(String uid, String token, String product, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("productid", product);
        postEvent(googleCheckPath, BUNDLE_CHECK_PURCHASE_REQ, params, tag);
        return true;
    }

    /**
     * Like getVideoCredit but also sends custom_data and keeps a copy of it in the bundle, so the
     * result handler can read it back alongside the response.
     */
    public boolean checkVideoCredit(String token, String uid, int index, String custom, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("token", token);
        // The token comes before the uid in this call's parameters; getVideoCredit does the same.
        params.put("uid", uid);
        params.put("idx", index);
        params.put("custom_data", custom);

        String url = baseUrl + videoCreditCheckPath;
        Bundle bundle = createBundle(BUNDLE_VIDEO_CREDIT_CHECK_REQ);
        bundle.putInt("caller_tag", tag);
        bundle.putString("custom_data", custom);

        postRequest(url, params, bundle);

        return true;
    }

    public boolean destroyAccount(String uid, String token, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        postEvent(destroyAccountPath, BUNDLE_DESTROY_ACCOUNT_REQ, params, tag);
        return true;
    }

    /**
     * Needs no uid or token: the body is only the common params and ts.
     */
    public boolean getInstallConfig(int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        postEvent(installConfPath, BUNDLE_INSTALL_CONF_GET_REQ, params, tag);
        return true;
    }

    public boolean getGoogleProducts(int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        postEvent(googleProductPath, BUNDLE_GOOGLE_PRODUCTS_REQ, params, tag);
        return true;
    }

    public boolean getNotice(int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        postEvent(noticeGetPath, BUNDLE_NOTICE_GET_REQ, params, tag);
        return true;
    }

    /**
     * idx carries the caller's index as an int; no custom data is sent here, unlike
     * checkVideoCredit.
     */
    public boolean getVideoCredit(String token, String uid, int index, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("token", token);
        params.put("uid", uid);
        params.put("idx", index);
        postEvent(videoCreditGetPath, BUNDLE_VIDEO_CREDIT_GET_REQ, params, tag);
        return true;
    }

    /**
     * puid goes out as request_uuid, while auid and atoken are sent as the account's uid and
     * token.
     */
    public boolean queryPollfish(String puid, String auid, String atoken, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("request_uuid", puid);
        params.put("uid", auid);
        params.put("token", atoken);
        postEvent(pollfishQueryPath, BUNDLE_POLLFISH_QUERY_REQ, params, tag);
        return true;
    }

    /**
     * cent is sent as a string; data and sign go out as inapp_purchase_data and
     * inapp_data_signature.
     */
    public boolean payGoogle(String uid, String token, String cent, String data, String sign, String purchaseToken, boolean isFromUser, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("cent", cent);
        params.put("inapp_purchase_data", data);
        params.put("inapp_data_signature", sign);

        String url = baseUrl + googlePayPath;
        // Built by hand rather than through createBundle to carry from_user and purchase_token.
        // purchaseToken goes only into the bundle and is never sent in the request.
        Bundle bundle = new Bundle();
        bundle.putInt("event", BUNDLE_GOOGLE_PAY_REQ);
        bundle.putInt("caller_tag", tag);
        bundle.putBoolean("from_user", isFromUser);
        bundle.putString("purchase_token", purchaseToken);

        postRequest(url, params, bundle);

        return true;
    }

    /**
     * No caller_tag is set, so a listener reading it gets Bundle's default of 0; log carries
     * appLog as a single string.
     */
    public boolean sendFeedback(String uid, String token, String content, String emailAddress, String appLog) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("email", emailAddress);
        params.put("content", content);
        params.put("log", appLog);

        String url = baseUrl + feedbackReportPath;
        Bundle bundle = createBundle(BUNDLE_FEEDBACK_REPORT_REQ);

        postRequest(url, params, bundle);

        return true;
    }

    public boolean ratePhone(String uid, String token, String phone, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone", phone);
        postEvent(ratePhonePath, BUNDLE_RATE_PHONE_REQ, params, tag);
        return true;
    }

    /**
     * Same params as ratePhone; only the path and the event code differ, so the listener tells
     * them apart by event.
     */
    public boolean rateBySms(String uid, String token, String phone, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone", phone);
        postEvent(rateSmPath, BUNDLE_RATE_SMS_REQ, params, tag);
        return true;
    }

    public boolean sendVerificationCode(String uid, String token, String phone, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone", phone);
        postEvent(sendVcodePath, BUNDLE_SEND_VCODE_REQ, params, tag);
        return true;
    }

    public boolean verifyCode(String uid, String token, String code, int tag) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("code", code);
        postEvent(verifyVcodePath, BUNDLE_VERIFY_CODE_REQ, params, tag);
        return true;
    }

    /**
     * verify is always 1 in this request; the phone goes with the uid and token of the account to
     * bind it to.
     */
    public void bindPhone(String uid, String token, String phone, int tag) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("phone", phone);
        params.put("verify", 1);

        String url = baseUrl + bindPhonePath;
        Bundle bundle = createBundle(BUNDLE_BIND_PHONE_REQ);
        bundle.putInt("caller_tag", tag);

        postRequest(url, params, bundle);
    }

    /**
     * Takes no uid or token: the body is the common params plus ts, and the bundle carries only
     * the event code.
     */
    public void createAccount() {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();

        String url = baseUrl + createAccountPath;
        Bundle bundle = createBundle(BUNDLE_CREATE_REQ);

        postRequest(url, params, bundle);
    }

    public void getAccount(String uid, String token) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);

        String url = baseUrl + getAccountPath;
        Bundle bundle = createBundle(BUNDLE_GET_ACCOUNT_REQ);

        postRequest(url, params, bundle);
    }

    public void getConfig(int tag) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();

        String url = baseUrl + confGetPath;
        Bundle bundle = createBundle(BUNDLE_CONFIG_GET_REQ);
        bundle.putInt("caller_tag", tag);

        postRequest(url, params, bundle);
    }

    public void getCredit(String uid, String token) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);

        String url = baseUrl + getCreditPath;
        Bundle bundle = createBundle(BUNDLE_GET_CREDIT_REQ);

        postRequest(url, params, bundle);
    }

    /**
     * count goes out as cc and isLess as lc: count 3 with isLess true gives cc=3, lc=1; isLess
     * false gives lc=0.
     */
    public void getRandomCredit(String uid, String token, int count, boolean isLess) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("cc", count);
        params.put("lc", isLess ? 1 : 0);

        String url = baseUrl + randCreditPath;
        Bundle bundle = createBundle(BUNDLE_RAND_CREDIT_REQ);

        postRequest(url, params, bundle);
    }

    public void getInviteInfo(String uid, String token) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);

        String url = baseUrl + inviteGetPath;
        Bundle bundle = createBundle(BUNDLE_GET_INVITE_INFO_REQ);

        postRequest(url, params, bundle);
    }

    /**
     * Needs no uid or token; the bundle carries only BUNDLE_LOGIN_REQ, so a listener gets
     * caller_tag 0 if it reads one.
     */
    public void loginByEmail(String email, String pass) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("plat", "3");
        params.put("email", email);
        params.put("password", pass);

        String url = baseUrl + loginPath;
        Bundle bundle = createBundle(BUNDLE_LOGIN_REQ);

        postRequest(url, params, bundle);
    }

    /**
     * Sent to reportUrl, so onFailure and onSuccess skip stats for it, and a failure is not
     * retried on the backup host unless reportUrl itself begins with baseUrl.
     */
    public boolean reportInfos(String uid, String token, Map infos) {
        if (!hasCommonParams()) {
            return false;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);

        // Entries are added after uid and token, so an infos key named uid, token or ts replaces
        // that value; a key that is not a String fails the cast and throws.
        for (Map.Entry entry : (Set<Map.Entry>) infos.entrySet()) {
            params.put((String) entry.getKey(), entry.getValue());
        }

        String url = reportUrl + infosReportPath;
        Bundle bundle = createBundle(BUNDLE_INFOS_REPORT_REQ);

        postRequest(url, params, bundle);
        return true;
    }

    public void reportInstall(String uid, String token, String packageName, int tag) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);
        // The package name is sent under the key "package_name".
        params.put("package_name", packageName);

        String url = baseUrl + installReportPath;
        Bundle bundle = createBundle(BUNDLE_INSTALL_REPORT_REQ);
        bundle.putInt("caller_tag", tag);

        postRequest(url, params, bundle);
    }

    /**
     * A null or empty map makes every request method return without sending.
     */
    public void setCommonParams(Map params) {
        commonParams = params;
    }

    public void setListener(ResultListener l) {
        listener = l;
    }

    public void signCredit(String uid, String token) {
        if (!hasCommonParams()) {
            return;
        }

        Map params = createParams();
        params.put("uid", uid);
        params.put("token", token);

        String url = baseUrl + signCreditPath;
        Bundle bundle = createBundle(BUNDLE_SIGN_CREDIT_REQ);

        postRequest(url, params, bundle);
    }

    /**
     * Handles a transport failure: reports a stats event unless the url begins with reportUrl,
     * then tries the backup host and calls onError only if no retry was started.
     */
    @Override
    public void onFailure(Bundle bundle, IOException e) {
        String url = bundle.getString("post_url");
        int event = bundle.getInt("event");

        if (url.indexOf(reportUrl) != 0) {
            // Code -1 marks a failure with no HTTP status; the exception message becomes the error
            // text.
            new StatsEvent().setEvent(event).setUrl(url).setSuccess(false).setCode(-1).setError(e.getMessage()).report();
        }

        if (!retryOnBackup(bundle)) {
            if (listener != null) {
                listener.onError(bundle);
            }
        }
    }

    /**
     * The listener is called before stats, and for every status: only 200 counts as success, so a
     * 404 or even a 204 is passed to onResult but reported with success false.
     */
    @Override
    public void onSuccess(Bundle bundle, Response response) {
        if (listener != null) {
            listener.onResult(bundle, response);
        }

        String url = bundle.getString("post_url");
        int event = bundle.getInt("event");

        int httpCode = response.code();
        boolean success = httpCode == 200;

        if (url.indexOf(reportUrl) != 0) {
            new StatsEvent().setEvent(event).setUrl(url).setSuccess(success).setCode(httpCode).report();
        }
    }

    /**
     * Event codes stored under "event" in each bundle; they identify which request a bundle
     * belongs to and are reported in stats. No constant here has the value 17.
     */
    public static final int BUNDLE_CREATE_REQ = 1;
    public static final int BUNDLE_BIND_EMAIL_REQ = 2;
    public static final int BUNDLE_LOGIN_REQ = 3;
    public static final int BUNDLE_BIND_PHONE_REQ = 4;
    public static final int BUNDLE_GET_ACCOUNT_REQ = 5;
    public static final int BUNDLE_GET_CREDIT_REQ = 6;
    public static final int BUNDLE_ADD_CREDIT_REQ = 7;
    public static final int BUNDLE_SIGN_CREDIT_REQ = 8;
    public static final int BUNDLE_INVITE_REQ = 9;
    public static final int BUNDLE_RAND_CREDIT_REQ = 10;
    public static final int BUNDLE_GET_INVITE_INFO_REQ = 11;
    public static final int BUNDLE_FEEDBACK_REPORT_REQ = 12;
    public static final int BUNDLE_CONFIG_GET_REQ = 13;
    public static final int BUNDLE_INFOS_REPORT_REQ = 14;

    public static final int BUNDLE_RATE_PHONE_REQ = 15;
    public static final int BUNDLE_INSTALL_REPORT_REQ = 16;
    public static final int BUNDLE_POLLFISH_QUERY_REQ = 18;
    public static final int BUNDLE_GOOGLE_PRODUCTS_REQ = 19;
    public static final int BUNDLE_CHECK_PURCHASE_REQ = 20;
    public static final int BUNDLE_GOOGLE_PAY_REQ = 21;
    public static final int BUNDLE_INSTALL_CONF_GET_REQ = 22;
    public static final int BUNDLE_RATE_SMS_REQ = 23;
    public static final int BUNDLE_SEND_VCODE_REQ = 24;
    public static final int BUNDLE_VERIFY_CODE_REQ = 25;
    public static final int BUNDLE_VCREDIT_CHECK_REQ = 26;
    public static final int BUNDLE_NOTICE_GET_REQ = 27;
    public static final int BUNDLE_DESTROY_ACCOUNT_REQ = 28;
    public static final int BUNDLE_VIDEO_CREDIT_GET_REQ = 29;
    public static final int BUNDLE_VIDEO_CREDIT_CHECK_REQ = 30;

    /**
     * Bundles from here carry only the event; callers add caller_tag or any other key they need
     * echoed back.
     */
    protected Bundle createBundle(int event) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        return bundle;
    }

    /**
     * Returns a new HashMap each time, so per-request fields never leak into commonParams; ts is
     * the current time in milliseconds and replaces any ts in the common params. commonParams must
     * be non-null, as putAll on null throws.
     */
    protected Map createParams() {
        Map params = new HashMap();
        params.putAll(commonParams);
        long ts = System.currentTimeMillis();
        params.put("ts", ts);
        return params;
    }

    /**
     * Every request ends here: Gson turns the map into JSON, and both the JSON and the url are
     * kept in the bundle so callbacks can log the url and retryOnBackup can resend the same body.
     */
    protected void postRequest(String url, Map params, Bundle bundle) {
        Gson gson = new Gson();
        String json = gson.toJson(params);

        bundle.putString("json_data", json);
        bundle.putString("post_url", url);

        // Version 1 only records the request data in the bundle; nothing is sent.
        if (apiVersion == 1) {
            return;
        } else {
            sendEncrypted(url, json, bundle);
        }
    }
    
    /**
     * Shorthand for request methods that need only event and caller_tag in the bundle; the url is
     * always baseUrl plus path.
     */
    protected void postEvent(String path, int event, Map params, int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putInt("caller_tag", tag);
        postRequest(baseUrl + path, params, bundle);
    }

    protected boolean hasCommonParams() {
        return commonParams != null && commonParams.size() != 0;
    }

    // Encrypts the JSON natively with the timestamp and posts it with a timestamped Authorization header.
    protected void sendEncrypted(String url, String json, Bundle bundle) {
        // This timestamp is taken separately from the ts in the JSON, so the two can differ by a
        // few milliseconds; the same string feeds the native call and the header, e.g. 1234 gives
        // Authorization "1234:" followed by the product code.
        long timestamp = System.currentTimeMillis();
        String utimestamp = timestamp + "";
        byte[] encrypted = BaseCoreJni.ged2(CallIndiaApplication.getVariant(), json.getBytes(), utimestamp.getBytes());
        // The encrypted bytes go out as application/octet-stream, not as JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), encrypted);
        String auth = utimestamp + ":" + CallIndiaApplication.getProductCode();

        Request request = new Request.Builder().url(url).header("Authorization", auth).post(body).build();
        // enqueue returns at once; the call runs on OkHttp's threads, and the bundle and this
        // client are given to BundleCallback.
        httpClient.newCall(request).enqueue(new BundleCallback(bundle, this));
    }

    // Resends a request that failed on the main host to the backup host, if one is configured.
    protected boolean retryOnBackup(Bundle bundle) {
        // Returns false, leaving the failure to onError, when the url does not begin with baseUrl,
        // when no backup host is configured, or when it equals baseUrl.
        String url = bundle.getString("post_url");
        String prefix = baseUrl;
        if (url.indexOf(prefix) != 0 || backupUrl == null || backupUrl.length() <= 0 || baseUrl.equals(backupUrl)) {
            return false;
        }

        String json = bundle.getString("json_data");
        // Swaps the host prefix: with baseUrl A, backupUrl B and url A/v2/credit/get/, the retry
        // goes to B/v2/credit/get/.
        String backupUrlStr = backupUrl + url.substring(prefix.length());
        // Rewriting post_url means a failure on the backup url normally fails the baseUrl prefix
        // test above, so each request is retried at most once unless backupUrl begins with
        // baseUrl.
        bundle.putString("post_url", backupUrlStr);

        if (apiVersion == 1) {
            bundle.getString("data_sign");
        } else {
            sendEncrypted(backupUrlStr, json, bundle);
        }

        return true;
    }
}
