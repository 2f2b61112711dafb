/*
 * Posts a daily reminder notification that opens the check-in screen, at most once per calendar
 * day and only in the evening. notify first asks isCanNotify, then shows the reminder only when
 * CheckInLogic reports a positive credit for today. It stores the time under "ntcki", so later
 * calls on the same day are refused.
 */
package me.freecall.callindia.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.logic.CheckInLogic;
import me.freecall.callindia.ui.DailyCheckinActivity;
import me.freecall.callindia.util.NotificationUtil;
import me.freecall.callindia.util.TimeFormat;

public class CheckInNotification {
    public CheckInNotification() {

    }

    public void notify(Service srv) {
        if (!isCanNotify()){
            return;
        }

        Context context = CallIndiaApplication.getContext();
        int creditTimes = CheckInLogic.getTodayCredit();
        if (creditTimes > 0) {
            // Stored only when a notification is actually shown, so a call that finds zero credit
            // can retry later that evening.
            ConfigEditor.getInstance().putLong("ntcki", System.currentTimeMillis()).commit();

            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, DailyCheckinActivity.class), 0);
            String notifyMessage = String.format(CallIndiaApplication.getContext().getString(R.string.notify_check_in), creditTimes);
            NotificationUtil.showNotification(context, null, notifyMessage, pi, true, null);
        }
    }

    public boolean isCanNotify(){
        int hour = TimeFormat.getCurrentHour();
        // Only hours 20 through 22 pass.
        if (hour < 20 || hour >= 23) return false;

        long lastLongTime = ConfigEditor.getInstance()
                .getLong("ntcki", 0);
        long currLongTime = System.currentTimeMillis();

        boolean bSameDay = TimeFormat.isSameDay(lastLongTime, currLongTime);
        if (bSameDay){
            return false;
        }

        return true;
    }
}
