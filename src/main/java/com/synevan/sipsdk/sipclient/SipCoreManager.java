/*
 * Runs the SIP service's binder side: it implements the remote SipCallService, receives register
 * and call events from PjSipManager as both listener interfaces, and forwards each to the one
 * remote listener set through registerListener. Control calls from the remote side go the other
 * way: register, call, DTMF, mute and recording go to PjSipManager, while speaker and volume go to
 * the system AudioManager. The PjSipManager singleton and the remote listener field are the state
 * shared by both directions. Events that arrive before registerListener are not queued; they are
 * dropped.
 */
package com.synevan.sipsdk.sipclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import org.pjsip.pjsua2.app.PjSipManager;
import org.pjsip.pjsua2.app.SipAccountInfo;

import sipremote.SipCallService;

/**
 * Bridges PjSipManager events to the single remote app.sipcall.SipCallListener (by the transaction
 * codes of its table) and forwards the remote call controls to PjSipManager and AudioManager.
 */
public class SipCoreManager extends SipCallService.Stub implements SipRegisterListener, SipCallListener {

    private final Context mContext;
    private final PjSipManager mPjSipManager;
    /**
     * Null until registerListener; each later call replaces the previous listener, so only the
     * most recent remote client gets events.
     */
    private app.sipcall.SipCallListener mSipCallListener;
    private final AudioManager mAudioManager;

    public SipCoreManager(Context context) {
        mContext = context;
        mPjSipManager = PjSipManager.getInstance();
        // Registering in the constructor means PjSipManager events start arriving here as soon as
        // the object exists, possibly before any remote listener is set.
        mPjSipManager.registerListener(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onRegisterStart(SipAccountInfo account) {
        if (mSipCallListener == null) {
            return;
        }
        try {
            mSipCallListener.onRegisterStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegisterSuccessful(SipAccountInfo account) {
        if (mSipCallListener == null) {
            return;
        }
        try {
            // Any failure in the remote call is caught and ignored here, unlike the start and
            // failure paths, which print it.
            mSipCallListener.onRegisterSuccessful();
        } catch (Exception e) {

        }
    }

    @Override
    public void onRegisterFailed(String error) {
        if (mSipCallListener == null) {
            return;
        }
        try {
            // Only RemoteException is caught here; other exceptions from the remote call pass to
            // PjSipManager.
            mSipCallListener.onRegisterFailed(error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallIncoming(String number, boolean isInvite) {
        try {
            if (mSipCallListener != null) {
                // The isInvite flag is not forwarded; the remote listener receives only the
                // number.
                mSipCallListener.onCallIncoming(number);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInstantMessage(String message) {
        try {
            if (mSipCallListener != null) {
                mSipCallListener.onInstantMessage(message);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallEstablished() {
        try {
            // The remote listener's call-state methods below take the same arguments as the local
            // ones, except where noted, and every failure is caught and ignored.
            mSipCallListener.onCallEstablished();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallOutRing(String numberOnB) {
        try {
            // The B-side number is not passed on; the remote callback takes no arguments.
            mSipCallListener.onCallOutRing();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallEnd(int statusCode) {
        try {
            mSipCallListener.onCallEnd(statusCode);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallMissed(int statusCode) {
        try {
            mSipCallListener.onCallMissed(statusCode);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallOutFailed(int statusCode) {
        try {
            mSipCallListener.onCallOutFailed(statusCode);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallShowDuring(int duringSeconds) {
        try {
            mSipCallListener.onCallShowDuring(duringSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCallQuality(String callId, String codec, int duration,
                              int responseDelay, int connectDelay, int rxPackets,
                              int rxLoss, int rxJitter, int txPackets,
                              int txLoss) {
        try {
            // The report is dropped while no remote listener is registered.
            if (mSipCallListener != null) {
                mSipCallListener.onCallQuality(callId, codec,
                        duration, responseDelay, connectDelay, rxPackets, rxLoss, rxJitter, txPackets,
                        txLoss);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerListener(app.sipcall.SipCallListener listener) throws RemoteException {
        mSipCallListener = listener;
    }

    @Override
    public void register() throws RemoteException {
        // Passes true to PjSipManager's registerSip; outcome arrives later through
        // onRegisterStart, onRegisterSuccessful or onRegisterFailed.
        mPjSipManager.registerSip(true);
    }

    @Override
    public void unregister() throws RemoteException {
        // unregister and logout both end in the same PjSipManager call, so the two are
        // interchangeable for a caller.
        mPjSipManager.logoutTestServer();
    }

    @Override
    public void logout() throws RemoteException {
        mPjSipManager.logoutTestServer();
    }

    @Override
    public void callOut(String number) throws RemoteException {
        // The stored context is passed along with the number; call progress comes back through the
        // SipCallListener callbacks above.
        mPjSipManager.callOut(number, mContext);
    }

    @Override
    public void rejectCall() throws RemoteException {
        mPjSipManager.rejectCall();
    }

    @Override
    public boolean sendDTMF(String dtmf) throws RemoteException {
        // Returns whatever PjSipManager reports for sending the digits.
        return mPjSipManager.sendDTMF(dtmf);
    }

    @Override
    public boolean isRegistered() {
        // Read from PjSipManager on each call, not cached here.
        return mPjSipManager.isRegistered();
    }

    @Override
    public boolean isMute() {
        return mPjSipManager.isMute();
    }

    @Override
    public void setMute(boolean mute) {
        mPjSipManager.mute(mute);
    }

    @Override
    public boolean isSpeaker() {
        // Speaker state is read from the system AudioManager, not from the SIP stack, so another
        // app changing the route changes this value.
        return mAudioManager.isSpeakerphoneOn();
    }

    @Override
    public void setSpeaker(boolean speaker) {
        if (speaker) {
            // Either way the audio mode is the VoIP call's (in communication), so the call keeps
            // its routing while the speaker is switched.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(true);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(false);
        }
    }


    @Override
    public void adjustVolume(boolean up) {
        // Moves the music stream one step and shows the system volume bar; at the limit the level
        // stays where it is.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
        // The level read after adjusting, not a delta, is handed to PjSipManager so the call audio
        // follows the system music volume.
        mPjSipManager.adjustVolume(currentVolume);
    }

    @Override
    public boolean startRecord(String path) {
        // Returns PjSipManager's result for starting a recording at the given path; stopRecord
        // ends it.
        return mPjSipManager.startAudioRecorder(path);
    }

    @Override
    public void stopRecord() {
        mPjSipManager.stopAudioRecorder();
    }

}
