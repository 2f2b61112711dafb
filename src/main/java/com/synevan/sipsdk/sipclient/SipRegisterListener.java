package com.synevan.sipsdk.sipclient;

import org.pjsip.pjsua2.app.SipAccountInfo;

/**
 * <p>Register listener.</p>
 */
public interface SipRegisterListener {
    /**
     * register start.
     * @param account
     */
    void onRegisterStart(SipAccountInfo account);

    /**
     * Register success.
     * @param account
     */
    void onRegisterSuccessful(SipAccountInfo account);

    /**
     * Registered failed.
     * @param errorMes
     */
    void onRegisterFailed(String errorMes);

}
