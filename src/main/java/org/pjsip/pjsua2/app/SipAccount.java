/*
 * Wraps a pjsua2 Account so that registration results and incoming calls are handed to
 * PjSipManager. On each registration state callback it extracts the Call-ID header from the raw
 * message, keeps it for getCallId, and then reports the code, reason and expiry. The
 * SipAccountInfo set on it supplies the server rotation behind updateIp and couldRetry; updateIp
 * needs it to be set first.
 */
package org.pjsip.pjsua2.app;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {
    private SipAccountInfo mSipAccountInfo;
    private final PjSipManager mPjSipManager;
    /**
     * Stays empty until the first registration callback, and again whenever a message carries no
     * Call-ID line.
     */
    private String mCallId = "";
    private static final Pattern sCALLID = Pattern.compile("Call-ID: (.+)");

    public SipAccount(PjSipManager manager) {
        super();
        mPjSipManager = manager;
    }

    @Override
    public void onRegStarted(OnRegStartedParam prm) {
        super.onRegStarted(prm);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        mCallId = getCallId(prm.getRdata().getWholeMsg());
        mPjSipManager.notifyRegState(this, prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        // The pjsua call id is wrapped in a new SipCall bound to this account before it and the
        // raw parameters reach the manager.
        mPjSipManager.onIncomingCall(new SipCall(this, prm.getCallId()), prm);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {

    }

    public void setSipAccountInfo(SipAccountInfo sipAccountInfo) {
        mSipAccountInfo = sipAccountInfo;
    }

    public SipAccountInfo getSipAccountInfo() {
        return mSipAccountInfo;
    }

    public void updateIp() {
        mSipAccountInfo.updateIp();
    }

    public boolean couldRetry() {
        // With no account info set, this reports false instead of failing.
        return mSipAccountInfo == null ? false : mSipAccountInfo.couldRetry();
    }

    public String getCallId() {
        return mCallId;
    }

    /**
     * For a message containing "Call-ID: abc@host", this returns "abc@host"; a null or empty
     * message, or one without the header, yields "".
     */
    private static String getCallId(String wholeMsg) {
        if (TextUtils.isEmpty(wholeMsg)) {
            return "";
        }
        final Matcher m = sCALLID.matcher(wholeMsg);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }
}
