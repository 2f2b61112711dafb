// Stand-in for pjsua2's Account (the native pjsip library is not served). Plays the registrar too:
// each REGISTER is answered later on the library's worker thread, with 200 OK and the configured
// expiry, or 200 with expiry 0 for an unregister, unless a test has told the registrar to refuse.
package org.pjsip.pjsua2;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Account {
    private static volatile pjsip_status_code refusal;

    private final String callId = UUID.randomUUID().toString();
    private volatile AccountConfig config;

    /** Makes the registrar answer each REGISTER with this code; null makes it accept again. */
    public static void setRegistrationRefusal(pjsip_status_code code) {
        refusal = code;
    }

    public void create(AccountConfig cfg) {
        create(cfg, false);
    }

    /**
     * makeDefault is ignored here; pjsua2 would also make this the default account.
     */
    public void create(AccountConfig cfg, boolean makeDefault) {
        modify(cfg);
    }

    public void modify(AccountConfig cfg) {
        config = cfg;
        setRegistration(true);
    }

    public void setRegistration(boolean renew) {
        final AccountConfig cfg = config;
        final int requested = renew ? (int) cfg.getRegConfig().getTimeoutSec() : 0;
        final pjsip_status_code code = renew && refusal != null ? refusal : pjsip_status_code.PJSIP_SC_OK;
        final int expires = code == pjsip_status_code.PJSIP_SC_OK ? requested : 0;
        Endpoint.worker.execute(() -> {
            Endpoint.log("REGISTER " + cfg.getRegConfig().getRegistrarUri() + " SIP/2.0\r\nCall-ID: " + callId + "\r\nExpires: " + requested + "\r\n");
            onRegStarted(new OnRegStartedParam());
        });
        Endpoint.worker.schedule(() -> {
            String msg = "SIP/2.0 " + code.swigValue() + " " + code.reason + "\r\nCall-ID: " + callId + "\r\nExpires: " + expires + "\r\n";
            Endpoint.log(msg);
            onRegState(new OnRegStateParam(code, expires, new SipRxData(msg)));
        }, 50, TimeUnit.MILLISECONDS);
    }

    public boolean isValid() {
        return config != null;
    }

    /**
     * Before create this gives null, while pjsua2 throws for an account that is not valid.
     */
    public AccountInfo getInfo() {
        return config == null ? null : new AccountInfo(config.getIdUri());
    }

    String getIdUri() {
        return config == null ? "" : config.getIdUri();
    }

    public void onRegStarted(OnRegStartedParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
