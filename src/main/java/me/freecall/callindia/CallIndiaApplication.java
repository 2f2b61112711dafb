/*
 * Process-wide application object that keeps the application context and the current activity in
 * static fields. It maps the installed package name to a cached variant number and a product code,
 * and sets up the app's singletons in onCreate before any activity runs. It also registers itself
 * for activity lifecycle callbacks. When one activity stops and then resumes, it treats that as a
 * return from the background and relaunches the startup screen at most once per 20 seconds.
 */
package me.freecall.callindia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ad.core.AdManager;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CallTipPreferences;
import app.account.CountryList;
import app.account.SeenTips;
import me.freecall.callindia.ad.DataCache;
import app.billing.BillingManager;
import calllog.CallLogStore;
import app.device.DebugLog;
import preload.PreloadManager;
import com.synevan.sipsdk.config.SipConfigEditor;
import app.sip.SipServiceClient;
import tracking.AppRecommendSwitch;
import tracking.TouchTracker;
import tracking.TrackingSetup;
import androidx.multidex.MultiDex;

import cloudconfig.RemoteConfigManager;

import me.freecall.callindia.ui.StartupActivity;

public class CallIndiaApplication extends Application implements Application.ActivityLifecycleCallbacks{
	/**
	 * Set in attachBaseContext, so static helpers that read it, such as getVariant and
	 * getStringRes, work only after that call.
	 */
	public static Context appContext;
	public static Activity currentActivity;
	/**
	 * Together with resumeFlag, this remembers the most recently resumed activity; resumeFlag is
	 * true only between that activity's stop and its next resume.
	 */
	protected Activity resumedActivity = null;
	protected Boolean    resumeFlag = false;
	protected long       lastStartTime = 0;
	static protected int appVariant = 0;

	static public Activity getCurrentActivity(){
		return currentActivity;
	}

	/**
	 * Variants 1 to 4 keep their number and 5 to 8 shift up by one, so variant 5 gives 6 and 8
	 * gives 9; an unrecognized package (variant 0) gives 0.
	 */
	static public int getProductCode(){
		if(getVariant() == 1)
			return 1;
		if(getVariant() == 3)
			return 3;

		if(getVariant() == 4)
			return 4;
		if(getVariant() == 5)
			return 6;
		if(getVariant() == 6)
			return 7;
		if(getVariant() == 7)
			return 8;
		if(getVariant() == 8)
			return 9;
		if(getVariant() == 2)
			return 2;
		return 0;
	}

	static public int getVariant(){
		// Only a zero triggers the package-name comparison, so a recognized package is resolved
		// once and cached, while an unrecognized one stays 0 and is compared again on every call.
		if(appVariant == 0){
			String pkg = appContext.getApplicationInfo().packageName;
			if(pkg.equals("me.freecall.callindia")) {
				appVariant = 1;
			} else if(pkg.equals("me.freecall.callglobal")){
				appVariant = 3;
			}
			else if(pkg.equals("me.freecall.callgermany")){
				appVariant = 2;
			}
			else if(pkg.equals("net.whatscall.freecall")){
				appVariant = 4;
			}else if(pkg.equals("me.freecall.indiacall")){
				appVariant = 5;
			}else if(pkg.equals("net.whatscall.shadowcall")){
				appVariant = 6;
			}else if(pkg.equals("net.whatscall.shadowcall2")){
				appVariant = 7;
			}else if(pkg.equals("net.whatscall.goodcall")){
				appVariant = 8;
			}
		}
		return appVariant;
	}

	public static void clearCurrentActivity(Activity activity){
		// Clears only if the caller is still the registered activity, so a finishing activity
		// cannot erase one that has replaced it.
		if(currentActivity == activity)
			currentActivity = null;
    }

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		MultiDex.install(this);
		appContext = this;
	}

	static public Context getAppContext(){
		return appContext;
	}

	public static String getStringRes(int id){
		return appContext.getString(id);
	}

	static public boolean isGlobalVariant(){
		int type = getVariant();

		if(type == 3 || type == 4
				|| type == 6 || type == 7 || type == 8)
			return true;

		return false;
	}

	static public void setCurrentActivityIfNull(Activity activity){
		if(currentActivity == null){
			currentActivity = activity;
		}
	}

	static public void setCurrentActivity(Activity activity){
		currentActivity = activity;
	}

	protected void relaunchStartup(){
		// Acts only on activities whose local class name contains the package string, and is
		// throttled: since lastStartTime is set at the end of onCreate, a return 15 s after start
		// is ignored, while one at 25 s launches StartupActivity and restarts the 20 s window.
		if(resumedActivity != null && resumedActivity.getLocalClassName().contains("me.freecall.callindia")){
			long now = System.currentTimeMillis();
			if(now - lastStartTime <  20000){
				return;
			}
			lastStartTime = now;
			Intent intent = new Intent(resumedActivity, StartupActivity.class);
			resumedActivity.startActivity(intent);
		}

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// A resume of the same activity after it stopped counts as a return from the background;
		// any other resume just starts tracking the new activity.
		if(activity == resumedActivity  && resumeFlag == true){
			resumeFlag = false;
			relaunchStartup();
		} else {
			resumedActivity = activity;
			resumeFlag = false;
        }
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if(activity == resumedActivity){
			resumeFlag = true;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		CallSettings.create(this);
		CallTipPreferences.obtain(this);
		SipConfigEditor.createInstance(this);
		CallLogStore.createInstance(this);
		CountryList countryList = CountryList.create(this);
		countryList.load();
    	AccountManager.obtain(this).loadSettings();
    	SipServiceClient.getInstance(this);
		TrackingSetup.init();
		//注册触摸分析
		TouchTracker.createInstance();
		//服务计费管理
    	BillingManager.getInstance(this);
    	AppRecommendSwitch.createInstance();
    	SeenTips.init();
		DataCache.createInstance();
    	//广告预加载
		PreloadManager.init(this);
		registerActivityLifecycleCallbacks(this);

		//云控SDK
    	RemoteConfigManager.getInstance(this).init();
		//启动广告SDK
		AdManager.init(getAppContext());
		AdManager.getInstance().start();
		//初始化debug日志管理器
		DebugLog.initLogger();
		// Starts the relaunch throttle window at process creation.
		lastStartTime = System.currentTimeMillis();
	}

    @Override
	public void onTerminate() {
		super.onTerminate();
	}

}
