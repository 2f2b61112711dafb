/*
 * Connects the pjsua2 account callbacks to SipManager. Incoming calls are wrapped in SipCall, and
 * registration results are passed on with their status code, reason and expiry. The account also
 * carries the AccountSettings used to build its registration and to fail over between proxies.
 */
package sip;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {
	
    private final SipManager sip;
    private AccountSettings settings;	
    
    private String lastCallId = "";

    public SipAccount(SipManager sip) {
    	this.sip = sip;
	}

    private static final Pattern callIdPattern = 
    		Pattern.compile("Call-ID: (.+)");	

    /**
     * Returns the text after "Call-ID: " up to the end of that line, or "" for empty data or when
     * there is no such header.
     */
    private static String extractCallId(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return "";
        }
        Matcher m = callIdPattern.matcher(rawData);
        if (!m.find()) return "";
        return m.group(1);
    }
    
	/**
	 * False when there are no settings or every proxy has been tried; this is what stops the
	 * manager's failover loop.
	 */
	public boolean hasSettings() {
		if (settings == null) {
			return false;
		}
		return settings.hasRetriesLeft();
	}	
		
	public AccountSettings getSettings() {
		return settings;
		
	}

	public void setSettings(AccountSettings settings){
		this.settings = settings;
		
	}

	/**
	 * Settings must be set before this is called.
	 */
	public void nextProxy() {
		settings.nextProxy();
		
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
        SipCall call = new SipCall(this, prm.getCallId());
        sip.onIncomingCall(call, prm);
		
	}
	
	@Override
	public void onInstantMessage(OnInstantMessageParam prm) {
		
	}

	@Override
	public void onRegStarted(OnRegStartedParam prm) {
		super.onRegStarted(prm);
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		
		lastCallId = extractCallId(prm.getRdata().getWholeMsg());
		
		sip.onRegistrationState(this, prm.getCode(), prm.getReason(), prm.getExpiration());
	}
	
	
	
}
