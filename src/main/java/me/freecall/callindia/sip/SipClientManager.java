/*
 * Wraps a bound SIP service behind a process-wide singleton. startService binds SipService, and
 * the ServiceConnection stores the remote ISipCallImpl and registers this object as its
 * ISipCallListener, after which call commands go through that binder. Service events arrive on the
 * listener methods and are passed on to each SipListener in mListenerList. Dialing is staged:
 * callout asks for registration, onRegisterSuccessful then places the call with the saved number,
 * and onCallEnd unregisters again. Two flags carry a request across the asynchronous bind, so a
 * register or callout issued before the service is up is replayed once it connects.
 */
package me.freecall.callindia.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.synevan.sipsdk.ISipCallImpl;
import com.synevan.sipsdk.ISipCallListener;
import com.synevan.sipsdk.config.SipConfigEditor;
import com.synevan.sipsdk.service.SipService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipClientManager extends ISipCallListener.Stub
{
	/**
	 * Callback surface for UI code; the service's register-start, incoming, missed-call and
	 * instant-message events have no counterpart here and are not relayed.
	 */
	public interface SipListener
	{
		void onRegisterSuccessful();
		void onRegisterFailed();
		
		void onCallEnd(int code);
		void onCallOutRing();
		void onCallOutFailed(int code);
		void onCallEstablished();
		void onCallShowDuring(int during);
		
		void onCallQuality(String quality, String desc,
				int rx_color, int tx_color,
				int rx_loss, int tx_loss,
				int rx_jitter, int tx_jitter,
				int rx_points, int tx_points);
	}
	
	protected static SipClientManager _instance = null;
	
	/**
	 * Lazily creates the singleton on first call; later calls return the existing instance and
	 * ignore their context, so the first context passed is the one used for binding.
	 */
	public static SipClientManager createInstance(Context context)
	{
		if(_instance == null)
		{
			_instance = new SipClientManager(context);
		}
		
		return _instance;
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static SipClientManager getInstance()
	{
		return _instance;
	}
	
	protected Context mContext;
	protected List<SipListener> mListenerList;
	
	/**
	 * Set when a register was requested before the binder existed; consumed once in
	 * onServiceConnected.
	 */
	protected boolean mNeedRegisterOnConnected = false;
	/**
	 * True while a callout waits for registration success; volatile because it is read in
	 * onRegisterSuccessful, which can run on a binder thread.
	 */
	protected volatile boolean mNeedCalloutOnRegisted = false;
	/**
	 * Number to dial once registration succeeds; cleared by rejectCall.
	 */
	protected String mCallNumber = "";
	
	protected SipClientManager(Context context)
	{
		mContext = context;

        mListenerList = new CopyOnWriteArrayList<SipListener>();
	}
	
	public void setSipIp(String ip) {
		// Ignores null, short or unchanged values: an 8-character string is skipped, while a
		// different string of 9 or more characters is stored.
		if(ip != null && ip.length() > 8
				&& !SipConfigEditor.getInstance().getSipIp().equals(ip)) {
			SipConfigEditor.getInstance().setSipIp(ip);
		}
	}
	
	public void startService()
	{
        // Serializes the alive check and the bind request across threads; BIND_AUTO_CREATE creates
        // the service if needed, and the binder arrives later in mConnection.
        synchronized (this)
        {
            if (isServiceAlive())
            {
                return;
            }
            Intent intent = new Intent(mContext, SipService.class);
            mContext.bindService(intent, mConnection,
                    Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
	}

    protected boolean isServiceAlive()
    {
        // Counts as alive only when connected and the remote side still holds the binder; after
        // onServiceDisconnected the null binder counts as dead.
        return mISipCallImpl != null && mISipCallImpl.asBinder().isBinderAlive();
    }
	
	protected ISipCallImpl mISipCallImpl;
	protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Runs on the main thread once the bind completes; the listener is registered before
            // any replayed register, so the result of that registration reaches this object.
            mISipCallImpl = ISipCallImpl.Stub.asInterface(iBinder);
            if (mISipCallImpl != null) {
                try {
                    mISipCallImpl.registerListener(SipClientManager.this);
                    // Replays a register or callout requested before the bind; the flag is cleared
                    // first so the replay happens once per request.
                    if (mNeedRegisterOnConnected) {
                        mNeedRegisterOnConnected = false;
                        register();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only drops the binder; pending flags stay set, so if the connection is restored
            // onServiceConnected replays them.
            mISipCallImpl = null;
        }
    };

	public void setSipUser(String user, String password)
	{
		// Builds a TLS-transport SIP URI with the user as its user part and stores it with the
		// password in the shared config.
		String sipUri = String.format("sip:%s@sip.example;transport=tls", user);
		
		SipConfigEditor.getInstance()
			.setSipUri(sipUri)
			.setSipPassword(password);
	}
	
	public void setCallerNumber(String caller)
	{
		SipConfigEditor.getInstance().setCallerNumber(caller);
	}

	/*用户登出*/
	public void logout()
	{
        if (!isServiceAlive())
        {
            return;
        }
        try
        {
            mISipCallImpl.logout();
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Either sends register now or records the request and binds; onServiceConnected calls back in
	 * here once connected.
	 */
	private void register() {
        if (!isServiceAlive()) {
            mNeedRegisterOnConnected = true;
            startService();
        } else {
            mNeedRegisterOnConnected = false;
            try {
                mISipCallImpl.register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	/*反注册*/
	public void unregister() {
        if (isServiceAlive()) {
            try {
                mISipCallImpl.unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	/*拨打号码*/
	public void callout(String calleeNumber) {
        // The number is saved first because the dial happens later in onRegisterSuccessful. With
        // no binder both flags are set, so the connect path registers and the registration
        // callback dials; with a live binder registration is requested directly.
        mCallNumber = calleeNumber;
        if (!isServiceAlive()) {
            mNeedRegisterOnConnected = true;
            mNeedCalloutOnRegisted = true;
            startService();
        } else {
            try {
                mNeedCalloutOnRegisted = true;
                mISipCallImpl.register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	/*挂断电话*/
	public void rejectCall()
	{
        // Clearing the number and flag before the remote call stops a pending callout from dialing
        // if registration succeeds after the hang-up.
        mCallNumber = "";
        mNeedCalloutOnRegisted = false;
        if (isServiceAlive()) {
            try {
                mISipCallImpl.rejectCall();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	/*查询扬声器状态*/
	public boolean isSpeaker()
	{
		// This and the other speaker, mute, DTMF and record queries return false when not
		// connected or when the remote call throws.
		boolean isSpeaker = false;
		if(mISipCallImpl != null)
		{
			try {
				isSpeaker = mISipCallImpl.isSpeaker();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isSpeaker;
	}
	
	/*发送DTMF按键*/
	public boolean sendDTMF(String key) {
        boolean result = false;
        if (mISipCallImpl != null) {
            try {
                result = mISipCallImpl.sendDTMF(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
	
	/*切换扬声器*/
	public void enableSpeaker(boolean bEnable) {
        if (mISipCallImpl != null) {
            try {
                mISipCallImpl.setSpeaker(bEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	/*查询静音状态*/
	public boolean isMute()
	{
		boolean bMute = false;
		if(mISipCallImpl != null)
		{
			try {
				bMute = mISipCallImpl.isMute();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return bMute;
	}
	
	/*切换静音状态*/
	public void setMute(boolean bMute)
	{
		if(mISipCallImpl != null)
		{
			try {
				mISipCallImpl.setMute(bMute);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*开始录音*/
	public boolean startRecord(String filename) {
        boolean result = false;
        if (mISipCallImpl != null) {
            try {
                result = mISipCallImpl.startRecord(filename);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
	
	/*结束录音*/
	public void stopRecord() {
        if (mISipCallImpl != null) {
            try {
                mISipCallImpl.stopRecord();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	public synchronized void addListener(SipListener listener)
	{
		mListenerList.add(listener);
	}

    public synchronized void removeListener(SipListener listener){
        mListenerList.remove(listener);
    }
	
	/*注册成功*/
	@Override
	public void onRegisterSuccessful() throws RemoteException
	{
		// The list is copied on write, so listeners added or removed during a callback (on any
		// thread) do not disturb this loop.
		for(SipListener listener : mListenerList)
		{
			listener.onRegisterSuccessful();
		}
        // Places the deferred call after listeners are told; the flag is cleared before callOut so
        // a second registration success does not dial twice.
        if (mNeedCalloutOnRegisted)
        {
            mNeedCalloutOnRegisted = false;
            mISipCallImpl.callOut(mCallNumber);
        }
	}

	/*注册失败*/
	@Override
	public void onRegisterFailed(String errMsg) throws RemoteException
	{
		// errMsg is not passed on; listeners only learn that registration failed.
		for(SipListener listener : mListenerList)
		{
			listener.onRegisterFailed();
		}
	}

	@Override
	public void onCallShowDuring(int during) throws RemoteException 
	{
		for(SipListener listener : mListenerList)
		{
			listener.onCallShowDuring(during);
		}
	}
	
	@Override
	public void onRegisterStart() throws RemoteException 
	{
	}

	/*呼叫成功*/
	@Override
	public void onCallEstablished() throws RemoteException 
	{
		for(SipListener listener : mListenerList)
		{
			listener.onCallEstablished();
		}
	}
	
	@Override
	public void onCallEnd(int statusCode) throws RemoteException
	{
		for(SipListener listener : mListenerList)
		{
			listener.onCallEnd(statusCode);
		}
		// Each call end drops the registration, so the next callout registers again before
		// dialing.
		mISipCallImpl.unregister();
	}

	@Override
	public void onCallOutRing() throws RemoteException 
	{
		for(SipListener listener : mListenerList)
		{
			listener.onCallOutRing();
		}
	}

	/*呼叫失败*/
	@Override
	public void onCallOutFailed(int code) throws RemoteException 
	{
		for(SipListener listener : mListenerList)
		{
			listener.onCallOutFailed(code);
		}
	}

	/*收到SIP电话*/
	@Override
	public void onCallIncoming(String callNumber) throws RemoteException
	{
		
	}
	
	@Override
	public void onCallMissed(int count) throws RemoteException 
	{
	}

	@Override
	public void onInstantMessage(String message) throws RemoteException 
	{
	}

	@Override
	public void onCallQuality(String quality, String desc, int rx_color,
			int tx_color, int rx_loss, int tx_loss, int rx_jitter,
			int tx_jitter, int rx_points, int tx_points) {
		for(SipListener listener : mListenerList)
		{
			listener.onCallQuality(quality, desc,
				 rx_color, tx_color,
				 rx_loss, tx_loss,
				 rx_jitter, tx_jitter,
				 rx_points, tx_points);
		}
	}
}
