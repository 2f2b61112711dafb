/* Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
   that keeps accounts, credits, codes and feedback in memory and answers every /v2/ path that
   app.account.ApiClient calls, in plain JSON (see the BaseCoreJni stand-in). The call-rate table
   is the data file backend/rates.csv. The pjsua2 stand-in, as the SIP server that carries the
   calls, reports each answered call on /sip/call/end/, which charges it. Start it with
   `BackendServer.start(BackendServer.PORT)` or from the command line through main(). */
package backend;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    /** The port that the app's host-URL strings (freecall_host_url ...) name on 127.0.0.1. */
    public static final int PORT = 18080;

    // Error codes as the client reads them: 5 makes it log out; 1 and 13 to 15 are the inviter
    // errors that ErrorMessages tells apart.
    static final int ERR_PARAM = 1, ERR_LOGIN = 2, ERR_EMAIL_TAKEN = 3, ERR_CREDIT = 4, ERR_TOKEN = 5,
            ERR_REFUSED = 6, ERR_INVITER_SET = 13, ERR_INVITE_SELF = 14, ERR_INVITE_LOOP = 15;

    static final int NEW_ACCOUNT_CREDIT = 100, DAY_CREDIT_LIMIT = 3000, DAY_SPINS = 10,
            VIDEO_CREDIT = 50, INVITE_CREDIT = 5000;
    static final int[] SIGN_CREDITS = {10, 20, 30, 40, 50, 60, 100};
    static final Object[][] PRODUCTS = {{"credits_10000", 10000, 0}, {"credits_60000", 60000, 1},
            {"credits_150000", 150000, 0}};
    /** The apps that install/conf recommends: package, title, description; icons under /icons/. */
    static final String[][] RECOMMENDED = {{"org.example.notes", "Notes", "Quick notes on your phone"},
            {"org.example.weather", "Weather", "The forecast for your city"}};

    static class Rate {
        String code, name, mcc, timeZone;
        int callRate, smsPrice;
    }

    static class Account {
        String uid, token, sipUser, sipPassword, email = "", password = "", phone = "";
        String inviter = "0", customData = "", pendingPhone, pendingCode;
        int balance = NEW_ACCOUNT_CREDIT, todayBalance, spinsLeft = DAY_SPINS, signTimes;
        int inviteCount, inviteBalance, rate;
        LocalDate today = LocalDate.now(), lastSign;
    }

    /** The notice that /v2/notice/get/ gives (NoticeData's fields: nid, ver, msg, pos_btn ...); none while empty. */
    public final JsonObject notice = new JsonObject();

    protected final HttpServer server;
    protected final SecureRandom random = new SecureRandom();
    protected final List<Rate> rates = new ArrayList<>();
    protected final Map<String, Account> accounts = new HashMap<>();
    protected final Set<String> usedPurchases = new HashSet<>();
    /** Feedback and report maps as they were sent, newest last. */
    public final List<JsonObject> feedback = new ArrayList<>(), reports = new ArrayList<>();
    /** The last verification code "sent" by SMS to each phone (country code and number, no "+"). */
    public final Map<String, String> sentCodes = new HashMap<>();

    public BackendServer(int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/rates.csv"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split(",");
            if (line.startsWith("#") || f.length < 6) continue;
            Rate r = new Rate();
            r.code = f[0]; r.name = f[1]; r.mcc = f[2];
            r.callRate = Integer.parseInt(f[3]); r.smsPrice = Integer.parseInt(f[4]); r.timeZone = f[5];
            rates.add(r);
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(port);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    protected void exchange(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/icons/")) {
            serveIcon(ex);
            return;
        }
        Reply reply;
        try {
            JsonObject req = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                reply = handle(ex.getRequestURI().getPath(), req);
            }
        } catch (RuntimeException e) {
            reply = error(ERR_PARAM, "bad request: " + e);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Authorization", String.valueOf(System.currentTimeMillis()));
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Returns null for a path this server does not know. */
    protected Reply handle(String path, JsonObject q) {
        switch (path) {
            case "/v2/account/create/": return createAccount(q);
            case "/v2/account/login/": return login(q);
            case "/v2/conf/get/": return config();
            case "/v2/google/product/": return products();
            case "/v2/install/conf/": return installConf();
            case "/v2/notice/get/": return notice();
            case "/sip/call/end/": return chargeCall(str(q, "sip_user"), str(q, "number"), q.get("talk_ms").getAsLong());
        }
        Account a = accounts.get(str(q, "uid"));
        if (a == null || !a.token.equals(str(q, "token"))) {
            return error(ERR_TOKEN, "invalid token");
        }
        if (!a.today.equals(LocalDate.now())) {
            a.today = LocalDate.now();
            a.todayBalance = 0;
            a.spinsLeft = DAY_SPINS;
        }
        switch (path) {
            case "/v2/account/bind/": return bindEmail(a, q);
            case "/v2/account/bind/phone/": a.phone = str(q, "phone"); return balance(a).put("phone", a.phone);
            case "/v2/account/get/": return accountInfo(a);
            case "/v2/account/destroy/": accounts.remove(a.uid); return ok();
            case "/v2/credit/get/": return balance(a);
            case "/v2/credit/add/": return addCredit(a, q.get("event_type").getAsInt(), q.get("credit").getAsInt());
            case "/v2/credit/sign/": return sign(a);
            case "/v2/credit/invite/": return invite(a, str(q, "invite_uid"));
            case "/v2/credit/invite/get/": return ok().put("invite_count", a.inviteCount).put("invite_balance", a.inviteBalance);
            case "/v2/credit/rand/": return randCredit(a);
            case "/v2/credit/check/": return ok();
            case "/v2/credit/video/get/": a.customData = Long.toHexString(random.nextLong()); return ok().put("custom_data", a.customData);
            case "/v2/credit/video/check/": return videoCheck(a, str(q, "custom_data"));
            case "/v2/feedback/report/": feedback.add(q); return ok();
            case "/v2/infos/report/": reports.add(q); return ok();
            case "/v2/rate/phone/": return ratePhone(str(q, "phone"));
            case "/v2/rate/sm/": return rateSms(str(q, "phone"));
            case "/v2/vcode/send/": return sendCode(a, str(q, "phone"));
            case "/v2/vcode/verify/": return verifyCode(a, str(q, "code"));
            case "/v2/pollfish/query/": return ok().put("survey_credits", 0);
            case "/v2/google/check/": return checkProduct(str(q, "productid"));
            case "/v2/google/pay/": return pay(a, str(q, "inapp_purchase_data"), str(q, "inapp_data_signature"));
        }
        return null;
    }

    protected Reply notice() {
        Reply r = ok();
        for (Map.Entry<String, JsonElement> e : notice.entrySet()) r.put(e.getKey(), e.getValue());
        return r;
    }

    protected Reply createAccount(JsonObject q) {
        Account a = new Account();
        do {
            a.uid = String.valueOf(10000000 + random.nextInt(90000000));
        } while (accounts.containsKey(a.uid));
        a.token = Long.toHexString(random.nextLong());
        a.sipUser = "sip" + a.uid;
        a.sipPassword = Long.toHexString(random.nextLong());
        Rate r = rateByMcc(str(q, "mcc"));
        a.rate = r == null ? 0 : r.callRate;
        accounts.put(a.uid, a);
        return session(a, ok()).put("rate", a.rate).put("balance", a.balance);
    }

    protected Reply login(JsonObject q) {
        for (Account a : accounts.values()) {
            if (a.email.length() > 0 && a.email.equalsIgnoreCase(str(q, "email"))) {
                if (!a.password.equals(str(q, "password"))) break;
                return session(a, accountInfo(a)).put("balance", a.balance).put("today_balance", a.todayBalance)
                        .put("phone", a.phone).put("sign_sequence_times", a.signTimes)
                        .put("last_sign_date", a.lastSign == null ? "" : a.lastSign.getYear() + "-"
                                + a.lastSign.getMonthValue() + "-" + a.lastSign.getDayOfMonth());
            }
        }
        return error(ERR_LOGIN, "wrong email or password");
    }

    protected Reply bindEmail(Account a, JsonObject q) {
        String email = str(q, "email"), password = str(q, "password");
        if (!email.contains("@") || password.isEmpty()) return error(ERR_PARAM, "email and password required");
        for (Account o : accounts.values()) {
            if (o != a && o.email.equalsIgnoreCase(email)) return error(ERR_EMAIL_TAKEN, "email already bound");
        }
        a.email = email;
        a.password = password;
        return ok().put("email", email);
    }

    protected Reply addCredit(Account a, int eventType, int credit) {
        if (credit <= 0 || credit >= 1000) return error(ERR_PARAM, "bad credit");
        if (a.todayBalance >= DAY_CREDIT_LIMIT) return error(ERR_REFUSED, "daily credit limit reached");
        if (eventType == 1) {
            if (a.spinsLeft <= 0) return error(ERR_REFUSED, "no spins left today");
            a.spinsLeft--;
        }
        a.balance += credit;
        a.todayBalance += credit;
        return balance(a).put("today_balance", a.todayBalance);
    }

    protected Reply sign(Account a) {
        int credit = 0;
        if (!LocalDate.now().equals(a.lastSign)) {
            boolean streak = LocalDate.now().minusDays(1).equals(a.lastSign) && a.signTimes < SIGN_CREDITS.length;
            a.signTimes = streak ? a.signTimes + 1 : 1;
            a.lastSign = LocalDate.now();
            credit = SIGN_CREDITS[a.signTimes - 1];
            a.balance += credit;
            a.todayBalance += credit;
        }
        return balance(a).put("sign_credit", credit).put("today_balance", a.todayBalance).put("sign_times", a.signTimes);
    }

    protected Reply invite(Account a, String inviterUid) {
        Account inviter = accounts.get(inviterUid);
        if (inviter == null) return error(ERR_PARAM, "no such user");
        if (!a.inviter.equals("0")) return error(ERR_INVITER_SET, "inviter already set");
        if (inviter == a) return error(ERR_INVITE_SELF, "can't invite yourself");
        if (inviter.inviter.equals(a.uid)) return error(ERR_INVITE_LOOP, "that user was invited by you");
        a.inviter = inviter.uid;
        inviter.inviteCount++;
        inviter.inviteBalance += INVITE_CREDIT;
        inviter.balance += INVITE_CREDIT;
        a.balance += INVITE_CREDIT;
        return ok().put("inviter_userid", a.inviter);
    }

    /** Each started minute of an answered call costs the destination's rate, down to 0 at most. */
    protected Reply chargeCall(String sipUser, String number, long talkMs) {
        Rate r = rateByPhone(number.startsWith("00") ? number.substring(2) : number);
        if (r == null) return error(ERR_PARAM, "no rate for this number");
        for (Account a : accounts.values()) {
            if (a.sipUser.equals(sipUser)) {
                a.balance = (int) Math.max(0, a.balance - (talkMs + 59999) / 60000 * r.callRate);
                return balance(a);
            }
        }
        return error(ERR_PARAM, "no such SIP user");
    }

    protected Reply randCredit(Account a) {
        JsonArray rewards = new JsonArray();
        for (int i = 0; i < 5; i++) rewards.add(5 + random.nextInt(46));
        return ok().put("credit_initial", 100 + random.nextInt(200)).put("rewards", rewards)
                .put("video_credit", VIDEO_CREDIT).put("today_count", a.spinsLeft)
                .put("today_balance", a.todayBalance).put("day_credit_limit", DAY_CREDIT_LIMIT);
    }

    protected Reply videoCheck(Account a, String customData) {
        // The ad network would confirm the view for this custom_data; each one pays out once.
        if (customData.isEmpty() || !customData.equals(a.customData)) return ok().put("successed", -1);
        a.customData = "";
        a.balance += VIDEO_CREDIT;
        return balance(a).put("successed", 1);
    }

    protected Reply ratePhone(String phone) {
        Rate r = rateByPhone(phone);
        if (r == null) return error(ERR_PARAM, "no rate for this number");
        return ok().put("price", r.callRate).put("time_zone", r.timeZone).put("phone", r.code);
    }

    protected Reply rateSms(String phone) {
        Rate r = rateByPhone(phone);
        return r == null ? error(ERR_PARAM, "no rate for this number") : ok().put("price", r.smsPrice);
    }

    protected Reply sendCode(Account a, String phone) {
        Rate r = rateByPhone(phone);
        if (r == null) return error(ERR_PARAM, "no rate for this number");
        if (a.balance < r.smsPrice) return error(ERR_CREDIT, "not enough credit");
        a.balance -= r.smsPrice;
        a.pendingPhone = phone;
        a.pendingCode = String.valueOf(100000 + random.nextInt(900000));
        sentCodes.put(phone, a.pendingCode);
        System.out.println("SMS to +" + phone + ": your verification code is " + a.pendingCode);
        return balance(a);
    }

    protected Reply verifyCode(Account a, String code) {
        if (a.pendingCode == null || !a.pendingCode.equals(code)) return error(ERR_REFUSED, "wrong code");
        a.phone = a.pendingPhone;
        a.pendingCode = null;
        return ok().put("phone", a.phone);
    }

    protected Reply checkProduct(String productId) {
        boolean known = productCredits(productId) > 0;
        return ok().put("code", known ? 0 : 1).put("reason", known ? "" : "unknown product");
    }

    protected Reply pay(Account a, String purchaseData, String signature) {
        JsonObject p = JsonParser.parseString(purchaseData).getAsJsonObject();
        int credits = productCredits(str(p, "productId"));
        String token = str(p, "purchaseToken");
        if (credits == 0 || token.isEmpty()) return error(ERR_PARAM, "bad purchase");
        if (!signature.equals(BillingClient.sign(purchaseData))) return error(ERR_REFUSED, "bad signature");
        if (!usedPurchases.add(token)) return error(ERR_REFUSED, "purchase already used");
        a.balance += credits;
        return balance(a).put("today_balance", a.todayBalance);
    }

    protected Reply config() {
        JsonArray mcc = new JsonArray(), sip = new JsonArray(), seq = new JsonArray();
        for (Rate r : rates) mcc.add(r.mcc);
        sip.add(server.getAddress().getAddress().getHostAddress());
        for (int c : SIGN_CREDITS) seq.add(c);
        return ok().put("mcc", mcc).put("prob", new JsonArray()).put("sip_ips", sip)
                .put("interstitial_ad_req", new JsonArray()).put("sign_credits_seq", seq);
    }

    protected Reply installConf() {
        InetSocketAddress at = server.getAddress();
        JsonArray infos = new JsonArray();
        for (String[] app : RECOMMENDED) {
            infos.add(new Reply().put("package", app[0]).put("title", app[1]).put("desc", app[2])
                    .put("icon", "http://" + at.getAddress().getHostAddress() + ":" + at.getPort()
                            + "/icons/" + app[0] + ".png").json);
        }
        return ok().put("infos", infos);
    }

    /** The icon files are the data files backend/icons/PACKAGE.png. */
    protected void serveIcon(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/icons/".length());
        InputStream in = name.contains("/") ? null
                : BackendServer.class.getResourceAsStream("/backend/icons/" + name);
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] png = in.readAllBytes();
        in.close();
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        ex.getResponseBody().write(png);
        ex.close();
    }

    protected Reply products() {
        JsonArray list = new JsonArray();
        for (Object[] p : PRODUCTS) {
            list.add(new Reply().put("product_id", p[0]).put("credits", p[1]).put("hot", p[2]).json);
        }
        return ok().put("products", list);
    }

    protected int productCredits(String productId) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(productId)) return (Integer) p[1];
        }
        return 0;
    }

    protected Rate rateByMcc(String mcc) {
        for (Rate r : rates) {
            if (r.mcc.equals(mcc)) return r;
        }
        return rates.isEmpty() ? null : rates.get(0);
    }

    /** The longest dialling code that starts the number (digits only, no "+"). */
    protected Rate rateByPhone(String phone) {
        Rate best = null;
        for (Rate r : rates) {
            if (phone.startsWith(r.code) && (best == null || r.code.length() > best.code.length())) best = r;
        }
        return best;
    }

    protected Reply session(Account a, Reply o) {
        return o.put("sip", new Reply().put("username", a.sipUser).put("password", a.sipPassword))
                .put("uid", a.uid).put("token", a.token);
    }

    protected Reply accountInfo(Account a) {
        return ok().put("inviter_userid", a.inviter).put("rate", a.rate)
                .put("invitee_enable", a.inviter.equals("0") ? 1 : 0);
    }

    protected Reply balance(Account a) {
        return ok().put("balance", a.balance);
    }

    protected static String str(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
    }

    protected static Reply ok() {
        return new Reply().put("error", 0);
    }

    protected static Reply error(int code, String message) {
        return new Reply().put("error", code).put("message", message);
    }

    /** A JSON object whose put chains. */
    static class Reply {
        final JsonObject json = new JsonObject();

        Reply put(String key, Object value) {
            if (value instanceof Number) json.addProperty(key, (Number) value);
            else if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof Reply) json.add(key, ((Reply) value).json);
            else json.addProperty(key, String.valueOf(value));
            return this;
        }
    }
}
