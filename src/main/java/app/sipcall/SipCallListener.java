/*
 * Defines the callback interface a SIP client uses to report registration, call progress, instant
 * messages and call-quality figures, plus the binder code that carries those callbacks between
 * processes. SipCallListenerStub is the receiving side: an implementation extends it, and its
 * onTransact unpacks each incoming parcel and calls the matching method. SipCallListenerProxy is
 * the sending side: each forwarded method writes the interface token and arguments into a parcel,
 * makes a synchronous transact call and rethrows any exception the other side reported. Both sides
 * must agree on the transaction codes, the DESCRIPTOR token and the order in which arguments are
 * written and read.
 */
package app.sipcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Methods that declare RemoteException are exactly the ones the proxy sends across the binder;
 * onRegisterStart, onCallIncoming and onCallShowDuring declare none.
 */
public interface SipCallListener extends IInterface
{
    void onRegisterStart();

    void onRegisterSuccessful() throws RemoteException;

    void onRegisterFailed(String errMsg) throws RemoteException;

    void onCallIncoming(String number);

    void onInstantMessage(String message) throws RemoteException;

    void onCallEstablished() throws RemoteException;

    void onCallEnd(int statusCode) throws RemoteException;

    void onCallMissed(int statusCode) throws RemoteException;

    void onCallOutRing()
            throws RemoteException;

    void onCallOutFailed(int statusCode) throws RemoteException;

    /**
     * These travel across the binder as two strings followed by eight ints, in exactly this
     * parameter order.
     */
    void onCallQuality(String callId, String codec,
                            int duration, int responseDelay,
                            int connectDelay, int rxPackets,
                            int rxLoss, int rxJitter,
                            int txPackets, int txLoss)
            throws RemoteException;

    /**
     * An implementation subclasses this stub and supplies the callback bodies; the stub itself is
     * the Binder object that receives transactions.
     */
    abstract class SipCallListenerStub extends Binder implements SipCallListener
    {
        /**
         * Token that every proxy call writes first and onTransact checks; both processes must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.synevan.sipsdk.ISipCallListener";
        /**
         * Each side picks the method by these values, so both ends must be built with the same
         * numbers, or calls land on the wrong method.
         */
        static final int TRANSACTION_onRegisterSuccessful = 2;
        static final int TRANSACTION_onCallMissed = 8;
        static final int TRANSACTION_onRegisterStart = 1;
        static final int TRANSACTION_onCallEstablished = 6;
        static final int TRANSACTION_onCallOutRing = 9;
        static final int TRANSACTION_onCallEnd = 7;
        static final int TRANSACTION_onCallOutFailed = 10;
        static final int TRANSACTION_onRegisterFailed = 3;
        static final int TRANSACTION_onCallShowDuring = 11;
        static final int TRANSACTION_onInstantMessage = 5;
        static final int TRANSACTION_onCallQuality = 12;
        static final int TRANSACTION_onCallIncoming = 4;

        public SipCallListenerStub() {
            // attachInterface registers this object under DESCRIPTOR, which lets
            // queryLocalInterface in asInterface find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SipCallListener asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // Within the same process the stub itself is returned and calls are direct.
                // Otherwise a proxy wraps the binder and sends each call as a transaction.
                return localInterface != null && localInterface instanceof SipCallListener?(SipCallListener)localInterface:new SipCallListenerProxy(binder);
            }
        }

        public IBinder asBinder() {
            // The stub is its own binder, so passing it to another process gives that process a
            // reference back to this object.
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Calls with codes from 1 to 16777215 must begin with the DESCRIPTOR token.
            // enforceInterface reads and checks it before any argument is read, and throws if it
            // does not match.
            if(code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case TRANSACTION_onRegisterStart:
                    onRegisterStart();
                    // writeNoException marks the reply as successful, and the proxy's
                    // readException checks that mark.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterSuccessful:
                    onRegisterSuccessful();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterFailed:
                    onRegisterFailed(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallIncoming:
                    onCallIncoming(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInstantMessage:
                    String message = data.readString();
                    onInstantMessage(message);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallEstablished:
                    onCallEstablished();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallEnd:
                    onCallEnd(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallMissed:
                    onCallMissed(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallOutRing:
                    onCallOutRing();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallOutFailed:
                    onCallOutFailed(data.readInt());
                    reply.writeNoException();
                    return true;
                // onCallShowDuring (code 11) has a receive path here, but the proxy never sends
                // it.
                case TRANSACTION_onCallShowDuring:
                    onCallShowDuring(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCallQuality:
                    // Java evaluates arguments left to right, so the reads follow the proxy's
                    // writes: callId, codec, then duration, responseDelay, connectDelay,
                    // rxPackets, rxLoss, rxJitter, txPackets and txLoss as ints.
                    onCallQuality(data.readString(), data.readString(), data.readInt(),
                                       data.readInt(), data.readInt(), data.readInt(),
                                       data.readInt(), data.readInt(), data.readInt(),
                                       data.readInt());
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers a descriptor query with DESCRIPTOR without calling any callback.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the platform's
                    // own codes and reports unknown ones as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: holds the remote binder and turns each forwarded call into a transaction
         * with the code and argument order the stub expects.
         */
        private static class SipCallListenerProxy implements SipCallListener
        {
            /**
             * Binder of the receiving stub; asBinder returns this, not the proxy object.
             */
            private IBinder mRemote;

            SipCallListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onCallOutRing() throws RemoteException {
                // Both parcels come from a shared pool and go back through recycle in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: transact waits until the other side's
                    // onTransact has returned and filled the reply.
                    mRemote.transact(TRANSACTION_onCallOutRing, _data, _reply, 0);
                    // readException rethrows an exception the other side wrote into the reply;
                    // after writeNoException it returns normally.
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
            public void onRegisterSuccessful() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRegisterSuccessful, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallOutFailed(int statusCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order matches the stub's reads: the token first, then the status code
                    // as one int.
                    _data.writeInt(statusCode);
                    mRemote.transact(TRANSACTION_onCallOutFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallQuality(String callId, String codec,
                                           int duration, int responseDelay,
                                           int connectDelay, int rxPackets,
                                           int rxLoss, int rxJitter,
                                           int txPackets, int txLoss)
                                            throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the same order the stub reads them back; swapping two ints here
                    // would swap their values on the other side without any error.
                    _data.writeString(callId);
                    _data.writeString(codec);
                    _data.writeInt(duration);
                    _data.writeInt(responseDelay);
                    _data.writeInt(connectDelay);
                    _data.writeInt(rxPackets);
                    _data.writeInt(rxLoss);
                    _data.writeInt(rxJitter);
                    _data.writeInt(txPackets);
                    _data.writeInt(txLoss);
                    mRemote.transact(TRANSACTION_onCallQuality, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallEnd(int statusCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(statusCode);
                    mRemote.transact(TRANSACTION_onCallEnd, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallMissed(int statusCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(statusCode);
                    mRemote.transact(TRANSACTION_onCallMissed, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRegisterFailed(String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null errMsg is written as a null string, and readString on the stub side
                    // gives back null.
                    _data.writeString(errMsg);
                    mRemote.transact(TRANSACTION_onRegisterFailed, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCallEstablished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCallEstablished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onInstantMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    mRemote.transact(TRANSACTION_onInstantMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onRegisterStart() {
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onCallIncoming(String number) {
            }

            // The proxy does not forward this call over the binder.
            @Override
            public void onCallShowDuring(int seconds) {
            }
        }
    }

    /**
     * Belongs to the interface, though declared after the nested stub. The stub receives it under
     * TRANSACTION_onCallShowDuring, with the seconds value as one int.
     */
    void onCallShowDuring(int seconds);
}
