/*
 * Logs events straight to Firebase Analytics instead of through ReportBase's map. init creates the
 * Bundle and fills it with the Android ID, version code, MCC, user ID and install source. Subclass
 * setters then add keys, and report() logs the bundle under the event name. init must run first,
 * because the setters and report() use mFireBase and mBundle, which only init sets.
 */
package me.freecall.callindia.report;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.ConfigEditor;
import me.freecall.callindia.util.PhoneInfo;

public class FireBaseReportBase {

    protected FirebaseAnalytics mFireBase;
    protected String mEventName;
    protected Bundle mBundle;

    protected static final String PARAM_AID = "aid";
    protected static final String PARAM_VERSION_CODE = "ver_code";
    protected static final String PARAM_MCC = "mcc";
    protected static final String PARAM_USER_ID = "user_id";
    protected static final String PARAM_CHANNEL = "cnl";

    protected void init(String eventName){
        Context context = CallIndiaApplication.getContext();
        mFireBase = FirebaseAnalytics.getInstance(context);
        mEventName = eventName;
        // Calling init again replaces the bundle, so any values set earlier are lost.
        mBundle = new Bundle();

        mBundle.putString(PARAM_AID, PhoneInfo.getAndroidId(context));
        mBundle.putInt(PARAM_VERSION_CODE, PhoneInfo.getVersionCode(context));
        mBundle.putString(PARAM_MCC, PhoneInfo.getMcc(context));
        mBundle.putString(PARAM_USER_ID, AccountManager.getInstance().getUid());
        mBundle.putString(PARAM_CHANNEL, ConfigEditor.getInstance().getInstallSource());
    }

    public void report(){
        mFireBase.logEvent(mEventName, mBundle);
    }
}
