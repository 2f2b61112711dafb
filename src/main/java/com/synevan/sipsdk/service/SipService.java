package com.synevan.sipsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synevan.sipsdk.sipclient.SipCoreManager;

/**
 * Holds the one SipCoreManager, which SipServiceClient binds to. It runs in the app's process, so
 * the engine reads the same SipConfigEditor that the screens write.
 */
public class SipService extends Service {

    private SipCoreManager mSipCoreManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // One manager per service instance, returned to every binding.
        mSipCoreManager = new SipCoreManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The manager itself is the binder, so SipCoreManager must be an IBinder.
        return mSipCoreManager;
    }
}
