/*
 * Background service that, while alive, checks every 15 minutes (first after 30 seconds) whether a
 * service-active event was already reported today, and if not, stores the current time and reports
 * one.
 */
package me.freecall.callindia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import app.account.CallSettings;

import app.device.TimeUtil;

import event.EventBuilder;

public class NotificationService extends Service {
    private Timer pollTimer;
    private long pollPeriod = 15*60*1000;
	private long initialDelay = 30*1000;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	public void reportDailyEvent(){
		long lastReportTime = CallSettings.getInstance().getLong(GlobalFlag.CFG_REPORT_SERVICE_ACTIVE,0);
		long now = System.currentTimeMillis();
		if(!TimeUtil.isSameDay(lastReportTime,now)){
			// The timestamp is committed before the event is reported, so any later timer tick on
			// the same day finds it and skips.
			CallSettings.getInstance().putLong(GlobalFlag.CFG_REPORT_SERVICE_ACTIVE, now).commit();
			EventBuilder ev = new EventBuilder();
			ev.setServicePageOpen().report();
		}
		
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				reportDailyEvent();
			}
		}, initialDelay, pollPeriod);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		pollTimer.cancel();
	}

}
