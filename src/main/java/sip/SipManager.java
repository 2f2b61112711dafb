/*
 * Drives one pjsua2 endpoint and one SIP account as a process-wide singleton, and tracks at most
 * one call at a time. The endpoint, its transports and its codec priorities are set up once during
 * static initialization. register builds the account configuration, and each registration failure
 * reported through onRegistrationState moves to the next proxy and registers again until every
 * proxy has been tried. makeCall and onIncomingCall install the current call, and
 * onCallStateChanged turns its state changes into timing statistics and CallEvents. A polling
 * thread collects the call dump for the final statistics, and recording feeds both the capture
 * device and the call audio into one recorder.
 */
package sip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua2JNI;

import events.CallEvents;
import events.CallEventsHandler;
import events.StatusListener;

public class SipManager {   

	static {
		// This block comes before the static Endpoint fields in textual order, so the native
		// library is loaded before they are constructed and before initLibrary runs.
		System.loadLibrary("pjsua2");
	}

	// Singleton implementation
	private abstract static class SingletonHolder {			
		/**
		 * The holder class is loaded only on the first getInstance call, so the instance is
		 * created lazily and only once.
		 */
		private static final SipManager instance = new SipManager();
	}

	public static SipManager getInstance() {
		return SingletonHolder.instance;
	}

	private SipManager() {}

	/**
	 * Group 1 is the quoted text at the start of a value such as "\"Bob\" <sip:alice@host>", which
	 * gives "Bob".
	 */
	private static final Pattern fromHeaderPattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)>$");
	/**
	 * For a plain "sip:alice@host", group 1 is "alice" and group 2 is "host".
	 */
	private static final Pattern sipUriPattern = Pattern.compile("^.*?sip:(.*?)@(.*?)$");
	private static final Pattern leadingDigitsPattern = Pattern.compile("^(\\d+)");
	/**
	 * Matches only values that start with "c-", and the returned group keeps that prefix.
	 */
	private static final Pattern callIdHeaderPattern = Pattern.compile("X-CallId: (c-.+)");
	
	public static Endpoint endpoint = new Endpoint();
	private static EpConfig endpointConfig = new EpConfig();
	private static TransportConfig transportConfig = new TransportConfig();

	static {
		initLibrary();
	}
		
	private boolean callConfirmed = false;
	
	private String dialedNumber = "";
	
	private AudioMediaRecorder recorder = null;
	private AudioMedia captureMedia = null;
	private AudioMedia callAudioMedia = null;

	private boolean incoming;
	
	private volatile SipCall currentCall;
	private CallStats callStats;

    private long startTime;
    private long earlyTime;
    private long confirmedTime;
    private CallEvents callEvents;
	private StatusListener statusListener;
	
	private static SipLogWriter logWriter;
	private static class SipLogWriter extends LogWriter{
        @Override
        public void write(LogEntry entry){
            // write the message
        	Log.d("LogWriter",entry.getMsg());
        	
        }		
    }; 
	
    /**
     * Returns the digits the string starts with, so "1234 <sip:x@y>" gives "1234"; it returns ""
     * when the string starts with anything else.
     */
    private static String parseLeadingDigits(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
    	Matcher m = leadingDigitsPattern.matcher(input);
        if (!m.find()) return "";
        return m.group(1);		
    }

    /**
     * Tries the quoted-name form first, then the bare URI form; empty input, or input matching
     * neither form, yields "Unknown", so the result is never null.
     */
    private static String extractUser(String from) {
        if (TextUtils.isEmpty(from)) {
            return "Unknown";
        }
        Matcher m = fromHeaderPattern.matcher(from);
        if (m.matches()) {
            return m.group(1);
        }
        m = sipUriPattern.matcher(from);
        if (m.matches()) {
            return m.group(1);
        }
        return "Unknown";
    }

	/*
	 * Initialize library
	 */
	private static void initLibrary() {
	
		
		// Create endpoint
		try {
			// If creation fails, nothing else is configured and no transports exist.
			endpoint.libCreate();
		} catch (Exception e) {
			return;
		}
		
		// Override log level setting
		endpointConfig.getLogConfig().setLevel(6);
		endpointConfig.getLogConfig().setConsoleLevel(6);
		
		LogConfig logConfig = endpointConfig.getLogConfig();		
		logWriter = new SipLogWriter();
		logConfig.setWriter(logWriter);		
		// Clears the carriage-return and newline flags, so pjsip log entries reach Log.d without
		// trailing line breaks.
		logConfig.setDecor(logConfig.getDecor() & 
                ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | 
                pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));	
		
		
		
		endpointConfig.getMedConfig().setNoVad(true);
		
		// Libinit
		try {
			endpoint.libInit( endpointConfig );
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		
		// Create UDP transport
		try {
			// Each transport has its own try block, so one type that fails does not stop the
			// others from being created.
			endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
		} catch (Exception e) {
		}

		// Create TCP transport
		try {
			endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, transportConfig);

		} catch (Exception e) {
		}
		
	
		
		// Create TLS transport
		try {
			// Port 5071 is set on the shared transportConfig only here, after UDP and TCP were
			// created with its earlier port.
			transportConfig.setPort(5071);
			endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, transportConfig);
	
		} catch (Exception e) {
		}
		


		// Start library
		try {
			endpoint.libStart();
			// Codec priorities are applied after libStart; priority 255 ranks G729 above the two
			// G.711 codecs. G729 goes last, as a build without it throws there.
			endpoint.codecSetPriority("PCMA/8000", (short) 254);
			endpoint.codecSetPriority("PCMU/8000", (short) 254);
			endpoint.codecSetPriority("G729/8000", (short) 255);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Resets the per-call timing, so that startTime is the baseline for the early and connect
	 * delays measured in onCallStateChanged.
	 */
	private void setCurrentCall(SipCall call, boolean incoming) {
		
		this.incoming = incoming;
		this.currentCall = call;
		
    	callStats = new CallStats(currentCall);    	
		callConfirmed = false;
        confirmedTime = 0;
        earlyTime = 0;
        startTime = System.currentTimeMillis();
	}

    private static String extractCallId(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return "";
        }
        Matcher m = callIdHeaderPattern.matcher(rawData);
        if (!m.find()) return "";
        return m.group(1);
    }

	/**
	 * Rebuilds the configuration when the account has no info yet (getInfo threw), when its
	 * registered identity differs from the settings, or when restart is set. Otherwise a valid
	 * account only sends its registration again.
	 */
	private void updateRegistration (SipAccount account, boolean restart) {
		
		AccountSettings as = account.getSettings();
		AccountInfo ai = null;
		try {
			ai = account.getInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean changed = false;
		
		if (ai != null) {			
			changed = accountChanged(account);
		}
		
		
		if (ai == null || changed || restart) {
			
			// Create account configuration
			StringBuilder sbProxy = new StringBuilder();
			
			int port = as.getPort();
			String user = as.getUser();
			String password = as.getPassword();
			String domain = as.getDomain();
			
			// fall back to the domain when no proxy is configured
			String proxy = as.getCurrentProxy() == null ? domain : as.getCurrentProxy();
			
			// With proxy "p1", port 5061 and transport "tls" this gives
			// "sip:p1:5061;transport=tls", and the registrar URI below becomes "sip:p1:5061".
			sbProxy.append("sip:").append(proxy).append(":")
				.append(port).append(";transport=").append(as.getTransport());
			
			AccountConfig cfg = new AccountConfig();
		
			if (TextUtils.isEmpty(as.getDisplayName())) {
				cfg.setIdUri("sip:" + user + "@" + proxy);
			} else {
				// Display name "Bob" and user "alice" give "Bob <sip:alice@p1>"; the host here is
				// the proxy, not the domain.
				cfg.setIdUri(as.getDisplayName() + " <sip:" + user + "@" + proxy + ">");
			}
	
			cfg.getRegConfig().setRegistrarUri("sip:" + proxy + ":" + port);  

			if (this.account.equals(account)) {
				// it's the main account, set registration expires
				cfg.getRegConfig().setTimeoutSec(6000L);
			}
			
			
			// Add authentication
			AuthCredInfo cred = new AuthCredInfo("digest", "*", user, 0, password);
			// The "*" realm lets these credentials answer a challenge from any realm.
			cfg.getSipConfig().getAuthCreds().add(cred);
			cfg.getSipConfig().getProxies().add(sbProxy.toString());
			
			// Disable Via rewrite for the default domain
			if ("sipservice.example".equals(domain)) {
				cfg.getNatConfig().setViaRewriteUse(pjsua2JNI.PJ_FALSE_get());	
			}	
				
			
			try {
				
				// The main account is created when it is new or changed, and only modified when
				// restart is set. Any other account is created as the default account, and only
				// when it is new or changed.
				if (this.account.equals(account)) {
					if (ai == null || changed) {
						account.create(cfg);					
					} else {
						if (restart) {
							account.modify(cfg);																
						}
					}
					
				} else {
					if (ai == null) {
						account.create(cfg, true);						
					} else {
						if (changed) {
							account.create(cfg, true);
						}
						
					}
					
				}
				
			} catch (Exception e) {				
				// Configuration and creation errors reach the listener as a registration failure,
				// carrying the exception message.
				if (statusListener != null) {
					statusListener.onRegistrationFailed(e.getMessage());
				}
			}
		} else {
			// if account is valid 
			if (account.isValid()) {
				try {
					// register
					account.setRegistration(true);
				} catch (Exception e) {
					
				}
			}

		}
	}

	/**
	 * Compares the identity the account is registered with against its current settings; an
	 * exception while reading that identity is logged and counts as unchanged.
	 */
	public static boolean accountChanged(SipAccount account) {
		boolean changed = false;
		
		
		try {
			AccountInfo ai = account.getInfo();
			String from = ai.getUri();
			String user = extractUser(from);
			AccountSettings as = account.getSettings();
			if (user != null && !user.equals(as.getUser())) {
				changed = true;
			}
			// The registered URI's leading digits are compared with the display name, but only
			// when the URI starts with digits.
			String displayName = parseLeadingDigits(from);
			if (!TextUtils.isEmpty(displayName) && !displayName.equals(as.getDisplayName())) {
				changed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return changed;
	}
	
    private class DumpThread extends Thread {

        @Override
        public void run() {
            String dump = null;

            // Polls the call dump once a second and keeps only the last one, which is parsed after
            // the call ends; an interrupt (a newer call's thread starting) ends it without a report.
            while (currentCall != null) {
                try {
                    dump = currentCall.dump(true, "");
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                    return;
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            // The loop ends once currentCall is cleared on disconnect; the last dump taken is then
            // parsed and its figures are reported.
            if (!TextUtils.isEmpty(dump) && callEvents != null
                    && callStats != null) {            
                callStats.parseDump(dump);
                callEvents.onCallStats(callStats.codec, callStats.rxPackets, callStats.rxLoss, callStats.rxDiscard,
                        callStats.rxJitter, callStats.txPackets, callStats.txLoss, callStats.txJitter,
                        callStats.rttMin, callStats.rttAvg);
            	Log.d("LogWriter","CountingThread end. dump:"+dump);
            }
        	
        }
    }
    

    private DumpThread dumpThread;
    
    private void startDumpThread() {
        // Interrupting an earlier thread ends it, so only one thread polls currentCall.
        if (dumpThread != null) {
            dumpThread.interrupt();
            dumpThread = null;
        }
        dumpThread = new DumpThread();
        dumpThread.start();
    }
    
	/**
	 * Each step is null-checked, so this also works when no recording was started. Clearing
	 * captureMedia lets startRecording begin a new recording afterwards.
	 */
	public void stopRecording() {

		if (captureMedia != null) {

			if (recorder != null) {

				try {				
					captureMedia.stopTransmit(recorder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			captureMedia = null;
		}

		if (callAudioMedia != null) {
			try {
				callAudioMedia.stopTransmit(recorder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callAudioMedia = null;
		}

		if (recorder != null) {
			recorder.delete();
			recorder = null;
		}

	}

	public void setPlaybackLevel(int level) {
		try {
			// The level is divided by 16, so 16 leaves playback unchanged, 8 halves it and 32
			// doubles it.
			endpoint.audDevManager().getPlaybackDevMedia().adjustRxLevel(level / 16f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void makeCall(String number, Context context) {
		
		dialedNumber = number;
		
		// Any earlier call object is released before dialing, so the new call becomes the only one
		// tracked.
		if (currentCall != null) {
	        currentCall.delete();
	        currentCall = null;
	    }

		SipAccount account = this.account;
		if (account.equals(this.account)) {
			
			AccountSettings as = account.getSettings();
			if (as == null) {
				return;
			}

			SipCall call = new SipCall(account, -1);

			CallOpParam prm = new CallOpParam(true);

				String proxy = as.getCurrentProxy() == null ? as.getDomain()
						: as.getCurrentProxy();
				// Number "1001" with proxy "p1" dials "sip:1001@p1"; without a proxy, the domain
				// takes its place.
				String dest = "sip:" + number + "@" + proxy;
				
				try {
					call.makeCall(dest, prm);
				} catch (Exception e1) {
					// On failure the call is released and reported with code 0, and currentCall
					// stays null. callEvents must already be set.
					call.delete();
					callEvents.onCallFailed(0);
					return;
				}

			// The call becomes current only after makeCall has succeeded.
			setCurrentCall(call, false);
		}
	}

	public boolean isCallActive() {
		if (currentCall == null) {
			return false;
		}
		return currentCall.isActive();
	}

    private SipAccount account = new SipAccount(this);

	public boolean isRegistered() {
		if (account == null) {
			return false;
		} else {
			// if account is not valid return false
			// else check whether registration is active
			AccountInfo ai = null;
			// An invalid account, or a getInfo that fails, counts as not registered.
			try {
				if (account.isValid()) {
					ai = account.getInfo();
				}
			} catch (Exception e) {
				
			}
			if (ai == null) {
				return false;
			}

			return ai.getRegIsActive();
		}
	}

	public void unregister() {

		if (account == null || account.getSettings() == null) {
			return;
		}
		
		if (account.isValid()) {
			try {
				account.setRegistration(false);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}

		// Dropping the settings makes the next register build fresh ones from the preference
		// store.
		account.setSettings(null);

	}

	public void setCallHold(boolean hold) {

		if (this.currentCall == null) {
			return;
		}		

		currentCall.setHold(hold);

	}

	public void onCallStateChanged(SipCall call) {
		
		// Callbacks from calls other than the current one are ignored, including late ones from a
		// call that has already finished.
		if (this.currentCall == null || this.currentCall != call) {
			return;
		}

		CallInfo ci = null;
		
		try {
			ci = call.getInfo();
    	} catch (Exception e) {
		}
		
    	pjsip_inv_state state;
    	
    	// With no call info the state is treated as NULL, which ranks below EARLY, so nothing
    	// below runs; ci is therefore non-null wherever it is read later.
    	if (ci == null) {
    		state = pjsip_inv_state.PJSIP_INV_STATE_NULL; 
    		
    	} else {
			state = ci.getState();    		
    	}
    	
		// States before EARLY, such as calling or incoming, produce no event.
		if (state.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {			
			
			if (state.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_EARLY.swigValue()) {
				
				// early
				earlyTime = System.currentTimeMillis();

				// A call started at 1000 ms that rings at 1800 ms records an early delay of 800
				// ms. Ringing is reported only for outgoing calls.
				callStats.setEarlyDelay((earlyTime - startTime));
								
				if (!incoming) {
					callEvents.onCallRinging(ci == null ? "" : ci.getCallIdString());
				}
				
			} else if (state.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
				
				// confirmed
				if (state.swigValue() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
					
					confirmedTime = System.currentTimeMillis();
					
					callConfirmed = true;
										
					callEvents.onCallConnected();
					startDumpThread();
					// Connect delay runs from the last EARLY state, or from the call's start when it
					// was confirmed without ringing (earlyTime still 0).
					callStats.setConnectDelay((confirmedTime - (earlyTime == 0 ? startTime : earlyTime)));								
					
				} else {
					// call is disconnected					
					if (callStats != null
							&& (callStats.direction != 1 || callStats.connectDelay > 0)) {							
						// For direction 1, a duration is recorded only once a connect delay
						// exists; it is measured from confirmation to now.
						callStats.setDuration(System.currentTimeMillis() - confirmedTime);
					}
					
					// Clearing the current call also ends the dump thread's polling loop and lets
					// a new call be placed or accepted.
					currentCall = null;
					
					// Without a last status code the code is -1, which counts as a failure for an
					// outgoing call.
					pjsip_status_code stCode = ci.getLastStatusCode();
					int code = stCode == null ? -1 : stCode.swigValue();
					
					// Only codes from 400 up count as errors for incoming calls, and 603 (Decline,
					// which hangUp itself sends) is treated as a normal end.
					if (incoming && (code >= 400) 
							&& code != pjsip_status_code.PJSIP_SC_DECLINE.swigValue()) {
						callEvents.onIncomingCallError(code);
					}
					
					// An outgoing call ending with anything but 603 or 200 reports failure, stops any
					// recording and returns early, so onCallEnded is skipped on that path.
					if (!incoming && code != pjsip_status_code.PJSIP_SC_DECLINE.swigValue() 
							&& code != pjsip_status_code.PJSIP_SC_OK.swigValue()) {
						callEvents.onCallFailed(code);	
						stopRecording();
						return;
					}					
					callEvents.onCallEnded(code);
					stopRecording();
				}
			}
				
		}
				
	}

	public void onRegistrationState(
			SipAccount account, 
			pjsip_status_code code, 
			String reason, 
			int expiration) {
		
		// The status class is the hundreds digit, so 200 gives 2 and 403 gives 4.
		int mClass = code.swigValue() / 100;

		if (mClass == 2) {
			
			// A 2xx with expiration 0, as after unregistering, is not reported as registered.
			if (expiration > 0 && statusListener != null) {
				statusListener.onRegistered(account.getSettings());
				
			}
		} else {
			// Gives "403, Forbidden" when there is a reason and "403" when there is none.
			String msg = reason == null ? "" + code.swigValue() : code.swigValue() + ", " + reason;
			// While the main account has proxies left to try, it moves to the next one and
			// registers with a rebuilt configuration. Each rotation counts an attempt, so with two
			// proxies at most two rotations happen before register resets the count.
			if (this.account.equals(account)
					&& this.account.getSettings() != null && this.account.hasSettings()) {
				this.account.nextProxy();
				this.updateRegistration(this.account, true);
			}
			
			if (statusListener != null) {
				statusListener.onRegistrationFailed(msg);
			}			
		}
	}

	public void onIncomingCall(SipCall call, OnIncomingCallParam param) {
		
		
        // While a call is current, any further incoming call is released without an answer.
        if( currentCall != null ) {
        	call.delete();
            return;
        }

         CallOpParam prm = new CallOpParam();
         // Answers with 180 Ringing rather than accepting the call. If answering or reading the
         // call info fails, the call is not made current.
         prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
         String xCallId;
         try {
        	 call.answer(prm);
        	 xCallId = call.getInfo().getCallIdString();        	 
         } catch (Exception e) {
        	 return;
         }
         
        setCurrentCall(call, true);
        	
        	// An X-CallId header in the incoming request, when present, replaces the pjsip call id
        	// reported to the listener.
        	String callId = extractCallId(param.getRdata().getWholeMsg());
            if (!TextUtils.isEmpty(callId)) {
            	xCallId = callId;
            }	        	 
        	
        if( callEvents != null ) {
            callEvents.onIncomingCall(xCallId, true);
        }
	
		
	}

	public void setCallEvents(CallEventsHandler callEventsHandler) {
		
		callEvents = callEventsHandler;
		statusListener = callEventsHandler;
		
	}

	public void register(boolean singleCall) {

		// reset proxy attempts
		if (account != null) {
			AccountSettings as = account.getSettings();
			if (as != null) {
				// Resetting the attempts gives failover a full new round over the proxies.
				as.resetAttempts();
			}
		}

		// create if needed
		if (account.getSettings() == null) {
			// Settings are created only when missing, so the preferences are read again only after
			// unregister has cleared them.
			account.setSettings(new AccountSettings(!singleCall)); 
		}		

		// update accounts
		this.updateRegistration(account, false);
			
	}

	public void hangUp() {
        if( currentCall != null ) {

            CallOpParam prm = new CallOpParam();
            // Hanging up sends 603 Decline, which onCallStateChanged treats as a normal end;
            // hangup errors are ignored.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);               
            
            try {
            	currentCall.hangup(prm);	    
            	
            } catch (Exception e) {
            }
        }		
	}
	
	/**
	 * Dial DTMF on current call
	 */
	public boolean sendDtmf(String code) {
		// Returns false when there is no current call or when sending fails.
		if( currentCall == null ) return false;
		try {
			currentCall.dialDtmf(code);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean startRecording(String writPath) {
		
		if (currentCall == null) {
			return false;
		}
		try {
			// A recording starts only when none is running, so a second call while recording
			// returns false.
			if (captureMedia == null) {
				captureMedia = endpoint.audDevManager().getCaptureDevMedia();
				callAudioMedia = currentCall.getAudioMedia();
				recorder = new AudioMediaRecorder();
				recorder.createRecorder(writPath);
				if (captureMedia != null) {
					captureMedia.startTransmit(recorder);
				}
				if (callAudioMedia != null) {
					callAudioMedia.startTransmit(recorder);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial setup is undone before false is returned.
			stopRecording();
		}
		
		
		return false;
		
	}
	

}
