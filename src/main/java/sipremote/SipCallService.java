/*
 * Declares the calls a client makes on the SIP service as a Binder interface: listener
 * registration, register, unregister and logout, placing and rejecting calls, DTMF, mute, speaker,
 * volume and recording. Stub attaches itself under DESCRIPTOR so that a binder from the same
 * process can be turned back into the object by asInterface. Stub adds no transaction handling, so
 * only an in-process binder yields an interface; a binder from another process gives null.
 */
package sipremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.sipcall.SipCallListener;

/**
 * Binder contract of the SIP service: what SipCoreManager serves to SipServiceClient. The service
 * runs in the app's process, so asInterface hands back the local object itself.
 */
public interface SipCallService extends IInterface {

    void registerListener(SipCallListener listener) throws RemoteException;

    void register() throws RemoteException;

    void unregister() throws RemoteException;

    void logout() throws RemoteException;

    void callOut(String number) throws RemoteException;

    void rejectCall() throws RemoteException;

    boolean sendDTMF(String dtmf) throws RemoteException;

    boolean isRegistered() throws RemoteException;

    boolean isMute() throws RemoteException;

    void setMute(boolean mute) throws RemoteException;

    boolean isSpeaker() throws RemoteException;

    void setSpeaker(boolean speaker) throws RemoteException;

    void adjustVolume(boolean up) throws RemoteException;

    boolean startRecord(String path) throws RemoteException;

    void stopRecord() throws RemoteException;

    abstract class Stub extends Binder implements SipCallService {
        private static final String DESCRIPTOR = "com.synevan.sipsdk.ISipCallImpl";

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface find this object later.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SipCallService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, so null comes back instead of
            // a proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof SipCallService ? (SipCallService) localInterface : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
