package app.sipcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback contract for SIP call events; the stub and proxy must agree on transaction
 * codes, descriptor and argument order for each method.
 */
public interface SipCallListener extends IInterface
{
    void onCallStarted();

    void onCallEnded() throws RemoteException;

    void onRegistrationFailed(String errMsg) throws RemoteException;

    void onMessageReceived(String content);

    void onStateChanged(String descp) throws RemoteException;

    void onHangUp() throws RemoteException;

    void onDtmfReceived(int keyCode) throws RemoteException;

    void onAudioRouted(int routeType) throws RemoteException;

    void onHoldChanged()
            throws RemoteException;

    void onMuteChanged(int isMuted) throws RemoteException;

    void onCallStatsUpdated(String localJitter, String remoteJitter,
                            int localLoss, int remoteLoss,
                            int localRtt, int remoteRtt,
                            int localMos, int remoteMos,
                            int localFractionLost, int remoteFractionLost)
            throws RemoteException;

    /**
     * Receiving side: decodes incoming transactions and dispatches them to the abstract callback
     * methods.
     */
    abstract class SipCallListenerStub extends Binder implements SipCallListener
    {
        /**
         * Must match the descriptor used by the sending side, or enforceInterface rejects every
         * call.
         */
        private static final String DESCRIPTOR = "com.synevan.sipsdk.ISipCallListener";
        /**
         * Transaction codes are part of the wire contract; changing one breaks peers built against
         * the old numbering.
         */
        static final int TRANSACTION_onCallEnded = 2;
        static final int TRANSACTION_onAudioRouted = 8;
        static final int TRANSACTION_onCallStarted = 1;
        static final int TRANSACTION_onHangUp = 6;
        static final int TRANSACTION_onHoldChanged = 9;
        static final int TRANSACTION_onDtmfReceived = 7;
        static final int TRANSACTION_onMuteChanged = 10;
        static final int TRANSACTION_onRegistrationFailed = 3;
        static final int TRANSACTION_onSpeakerChanged = 11;
        static final int TRANSACTION_onStateChanged = 5;
        static final int TRANSACTION_onCallStatsUpdated = 12;
        static final int TRANSACTION_onMessageReceived = 4;

        public SipCallListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when caller and stub share a process, else wraps the binder in
         * a proxy; null in gives null out.
         */
        public static SipCallListener asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (SipCallListener)(localInterface != null && localInterface instanceof SipCallListener?(SipCallListener)localInterface:new SipCallListenerProxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Only user transaction codes (1 to 16777215) carry an interface token; system codes
            // such as INTERFACE_TRANSACTION are checked without it.
            if(code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                // Literal 1 is TRANSACTION_onCallStarted.
                case 1:
                    onCallStarted();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallEnded:
                    onCallEnded();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegistrationFailed:
                    onRegistrationFailed(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMessageReceived:
                    onMessageReceived(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStateChanged:
                    String state = data.readString();
                    onStateChanged(state);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onHangUp:
                    onHangUp();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDtmfReceived:
                    onDtmfReceived(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAudioRouted:
                    onAudioRouted(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onHoldChanged:
                    onHoldChanged();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMuteChanged:
                    onMuteChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                // onSpeakerChanged (code 11) has a receive path here, but the proxy never sends
                // it.
                case TRANSACTION_onSpeakerChanged:
                    onSpeakerChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallStatsUpdated:
                    // Arguments are read in the same order the proxy writes them: two strings,
                    // then eight ints. Reordering either side silently swaps values.
                    onCallStatsUpdated(data.readString(), data.readString(), data.readInt(),
                                       data.readInt(), data.readInt(), data.readInt(),
                                       data.readInt(), data.readInt(), data.readInt(),
                                       data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the descriptor query without an interface token or exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: marshals each call into a Parcel and blocks on transact until the peer
         * replies.
         */
        private static class SipCallListenerProxy implements SipCallListener
        {
            private IBinder mRemote;

            SipCallListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onHoldChanged() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call, so the reply carries any exception thrown
                    // by the remote callback.
                    mRemote.transact(TRANSACTION_onHoldChanged, _data, _reply, 0);
                    // Rethrows here an exception written by the remote side.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onCallEnded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCallEnded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMuteChanged(int isMuted) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isMuted);
                    mRemote.transact(TRANSACTION_onMuteChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallStatsUpdated(String localJitter, String remoteJitter,
                                           int localLoss, int remoteLoss,
                                           int localRtt, int remoteRtt,
                                           int localMos, int remoteMos,
                                           int localFractionLost, int remoteFractionLost)
                                            throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // Write order must mirror the read order in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(localJitter);
                    _data.writeString(remoteJitter);
                    _data.writeInt(localLoss);
                    _data.writeInt(remoteLoss);
                    _data.writeInt(localRtt);
                    _data.writeInt(remoteRtt);
                    _data.writeInt(localMos);
                    _data.writeInt(remoteMos);
                    _data.writeInt(localFractionLost);
                    _data.writeInt(remoteFractionLost);
                    mRemote.transact(TRANSACTION_onCallStatsUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDtmfReceived(int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyCode);
                    mRemote.transact(TRANSACTION_onDtmfReceived, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioRouted(int routeType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(routeType);
                    mRemote.transact(TRANSACTION_onAudioRouted, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRegistrationFailed(String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errMsg);
                    mRemote.transact(TRANSACTION_onRegistrationFailed, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHangUp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onHangUp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(String descp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(descp);
                    mRemote.transact(TRANSACTION_onStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onCallStarted() {
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onMessageReceived(String content) {
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onSpeakerChanged(int isOn) {
            }
        }
    }

    /**
     * Declared after the nested stub; its dispatch is code 11.
     */
    void onSpeakerChanged(int isOn);
}
