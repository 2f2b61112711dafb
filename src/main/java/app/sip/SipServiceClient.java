/*
 * Connects the app to a SIP call service over Binder and relays the service's call events to a
 * list of CallListener objects. One shared instance comes from getInstance. It binds to
 * SipService, registers itself as the service's callback on connect, and then fans each forwarded
 * callback out to every listener. callOut stores the number and sets flags, then binds or asks the
 * service to register, and onRegisterSuccessful dials the stored number. Call controls go straight
 * to the service when present, and SIP settings are written to SipConfigEditor.
 */
package app.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.sipcall.SipCallListener;
import sipremote.SipCallService;

import com.synevan.sipsdk.service.SipService;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.synevan.sipsdk.config.SipConfigEditor;

public class SipServiceClient extends SipCallListener.SipCallListenerStub {

    /**
     * Created by the first getInstance call and then kept, so later calls ignore their Context
     * argument and get the first one's instance.
     */
    protected static SipServiceClient instance = null;
    protected SipCallService service;
    protected Context context;
    /**
     * Raw list that holds CallListener objects; every relay method casts each element to
     * CallListener.
     */
    protected List listeners;
    /**
     * Set when register() or callOut() had to start binding; onServiceConnected clears it and
     * replays register().
     */
    protected boolean bindPending = false;
    /**
     * Volatile because callOut and rejectCall may write it on a caller thread while
     * onRegisterSuccessful reads it on the thread delivering the service callback.
     */
    protected volatile boolean calloutPending = false;
    protected String pendingNumber = "";
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder as the service interface; the null check below
            // skips all setup when no interface is obtained.
            SipServiceClient.this.service = SipCallService.Stub.asInterface(service);

            if(SipServiceClient.this.service != null) {
                try {
                    SipServiceClient.this.service.registerListener(SipServiceClient.this);

                    if(SipServiceClient.this.bindPending) {
                        SipServiceClient.this.bindPending = false;

                        // Binding was requested by register() or callOut() before the
                        // service existed. This replays that request now that the listener is
                        // registered, so the service can call back into this client.
                        SipServiceClient.resumeAfterBind(SipServiceClient.this);
                    }
                } catch (RemoteException exception) {
                    // If the listener cannot be registered, bindPending stays set and the deferred
                    // register() is not replayed.
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes isServiceBound false, so the next register() or
            // callOut() binds again.
            SipServiceClient.this.service = null;
        }
    };

    /**
     * Accepted from the service but not relayed, because CallListener has no matching method; the
     * same holds for onRegisterStart, onCallIncoming and onCallMissed.
     */
    @Override
    public void onInstantMessage(String message) {

    }

    @Override
    public void onRegisterStart() {

    }

    protected SipServiceClient(Context context) {
        this.context = context;
        this.listeners = new CopyOnWriteArrayList();
    }

    public static SipServiceClient getInstance(Context context) {
        if(SipServiceClient.instance == null) {
            SipServiceClient.instance = new SipServiceClient(context);
        }

        return SipServiceClient.instance;
    }

    static void resumeAfterBind(SipServiceClient client) {
        client.register();
    }

    /**
     * When called through resumeAfterBind the service is already connected, so the else branch
     * runs and the service is asked to register.
     */
    private void register() {
        if(!this.isServiceBound()) {
            this.bindPending = true;
            this.bindToService();
        } else {
            this.bindPending = false;

            try {
                this.service.register();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Unlike getInstance this never creates the client, so it returns null until getInstance has
     * run once.
     */
    public static SipServiceClient peekInstance() {
        return SipServiceClient.instance;
    }

    @Override
    public void onCallOutRing() {
        // The listener list is copied on write, so a listener added or removed during a callback
        // (on any thread) does not disturb this loop.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallOutRing();
        }

    }

    /**
     * Returns the service's answer, or false when no service is connected or the remote call
     * throws, which includes a dead binder.
     */
    public boolean sendDTMF(String dtmf) {
        if(this.service != null) {
            try {
                return this.service.sendDTMF(dtmf);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

        return false;
    }

    public void setMuted(boolean muted) {
        if(this.service != null) {
            try {
                this.service.setMute(muted);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    public void logout() {
        if(this.isServiceBound()) {
            try {
                this.service.logout();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * The extra liveness check catches a reference whose hosting process has died before
     * onServiceDisconnected has cleared it.
     */
    protected boolean isServiceBound() {
        return this.service != null && this.service.asBinder().isBinderAlive();
    }

    public synchronized void removeListener(CallListener listener) {
        this.listeners.remove(listener);
    }

    public void setCallerNumber(String number) {
        SipConfigEditor.getInstance().setCallerNumber(number);
    }

    public void setSipIp(String ip) {
        // Only addresses longer than 8 characters that differ from the stored one are saved. A
        // null, short or unchanged value leaves the store untouched.
        if(ip != null && ip.length() > 8 && !SipConfigEditor.getInstance().getSipIp().equals(ip)) {
            SipConfigEditor.getInstance().setSipIp(ip);
        }

    }

    public void setSipUser(String user, String password) {
        String sipUri = String.format("sip:%s@voice.example;transport=tls", user);
        SipConfigEditor.getInstance().setSipUri(sipUri).setSipPassword(password);
    }

    @Override
    public void onRegisterSuccessful() throws RemoteException {
        // Listeners hear about the registration before any pending call is dialed.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onRegisterSuccessful();
        }

        // Place the call that was waiting for this registration
        if(this.calloutPending) {
            // The flag is cleared before dialing, so a later registration success does not dial
            // the same number again; a RemoteException from callOut propagates to the caller of
            // this callback.
            this.calloutPending = false;
            this.service.callOut(this.pendingNumber);
        }

    }

    public void bindToService() {
        synchronized (this) {
            // The service is only bound when there is no live connection. BIND_AUTO_CREATE starts
            // the service if needed. The result arrives later in onServiceConnected, not on
            // return.
            if(!this.isServiceBound()) {
                Intent intent = new Intent(this.context, SipService.class);
                this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        }
    }

    @Override
    public void onCallOutFailed(int status) {

        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallOutFailed(status);
        }

    }

    public boolean isMuted() {
        if(this.service != null) {
            try {
                return this.service.isMute();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onCallIncoming(String number) {
    }

    /**
     * Clears any deferred call-out first, so a later onRegisterSuccessful will not dial a number
     * whose call was given up, even when the service is not bound.
     */
    public void rejectCall() {
        this.pendingNumber = "";
        this.calloutPending = false;
        if(this.isServiceBound()) {
            try {
                this.service.rejectCall();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    public void stopRecord() {
        if(this.service != null) {
            try {
                this.service.stopRecord();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    @Override
    public void onCallQuality(String callId, String codec, int duration, int responseDelay, int connectDelay, int rxPackets, int rxLoss, int rxJitter, int txPackets, int txLoss) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallQuality(callId, codec, duration, responseDelay, connectDelay, rxPackets, rxLoss, rxJitter, txPackets, txLoss);
        }

    }

    @Override
    public void onCallShowDuring(int seconds) {

        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallShowDuring(seconds);
        }

    }

    @Override
    public void onCallEnd(int status) throws RemoteException {
        // Listeners receive the end status through onCallEnded before the service is told to
        // unregister. Each call therefore ends unregistered, and the next callOut registers again.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallEnded(status);
        }

        this.service.unregister();
    }

    @Override
    public void onCallMissed(int statusCode) {
    }

    @Override
    public void onRegisterFailed(String errMsg) {
        // The service's error text is dropped; listeners only learn that registration failed.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onRegisterFailed();
        }

    }

    @Override
    public void onCallEstablished() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            CallListener listener = (CallListener)iterator.next();
            listener.onCallEstablished();
        }
    }

    public void setSpeakerEnabled(boolean speaker) {
        if(this.service != null) {
            try {
                this.service.setSpeaker(speaker);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * CopyOnWriteArrayList.add appends even when the listener is already present, so a listener
     * added twice receives every event twice, and one removeListener call removes only one copy.
     */
    public synchronized void addListener(CallListener listener) {
        this.listeners.add(listener);
    }

    public boolean isSpeakerOn() {
        if(this.service != null) {
            try {
                return this.service.isSpeaker();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The number is stored first so that onRegisterSuccessful can pass it to service.callOut()
     * later. If the binder is dead, both flags are set and binding starts. Otherwise only
     * calloutPending is set and the service is asked to register directly.
     */
    public void callOut(String number) {
        this.pendingNumber = number;
        // For an unbound client the full path runs: bind, then onServiceConnected and
        // resumeAfterBind, then register() reaches service.register(), and finally
        // onRegisterSuccessful dials pendingNumber.
        if(!this.isServiceBound()) {
            this.bindPending = true;
            this.calloutPending = true;
            this.bindToService();
        } else {
            try {
                // The flag is set before register() is requested, so a success callback that
                // arrives at once already sees the pending call.
                this.calloutPending = true;
                this.service.register();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    public void unregister() {
        // Unlike the call controls, this checks for a live binder and not just a non-null
        // reference; logout and rejectCall do the same.
        if(this.isServiceBound()) {
            try {
                this.service.unregister();
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * The path is passed to the service unchanged; false means either no connected service or a
     * failed remote call, as well as the service's own refusal.
     */
    public boolean startRecord(String path) {
        if(this.service != null) {
            try {
                return this.service.startRecord(path);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Implemented by app code that wants call events. onCallEnded receives the status from
     * onCallEnd, and onRegisterFailed has no message parameter.
     */
    public interface CallListener {

        void onCallOutRing();

        void onRegisterSuccessful();

        void onCallOutFailed(int code);

        void onCallQuality(String callId, String codec, int duration, int responseDelay, int connectDelay, int rxPackets, int rxLoss, int rxJitter, int txPackets, int txLoss);

        void onCallShowDuring(int seconds);

        void onRegisterFailed();

        void onCallEnded(int reason);

        void onCallEstablished();

    }
}
