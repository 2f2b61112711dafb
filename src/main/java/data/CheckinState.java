package data;

import java.util.Calendar;

import app.account.CallSettings;

/**
 * Daily check-in state derived from the last check-in time kept in CallSettings.
 */
public class CheckinState {
    /**
     * True only when the rounded gap is 0. The 999 sentinel or any other gap gives false.
     */
    public static boolean isTodayCheckIn(){
        int gapday = getGapDayFromLastCheckIn();
        if(gapday == 0){
            return true ;
        }
        return false ;
    }

    public static int getCheckInCount(){
        return CallSettings.getInstance().getCheckCount();
    }
    /**
     * Reward index grows with the streak and is capped at 6. For example, gap 1 with count 3 gives
     * credit[3], and count 9 gives credit[6]. A broken streak gives credit[0].
     */
    public static int getTodayCredit(){
        int gap = getGapDayFromLastCheckIn();
        int dayIndex = 0 ;
        if(gap == 0 ){//今天已签到,返回0
            return 0 ;
        }else if(gap == 1){ //连续签到
            int count = CallSettings.getInstance().getCheckCount();
            dayIndex = count > 6 ? 6 : count ;
        }else{//签到断档
            dayIndex = 0 ;
        }
        // Read only after the gap is known, so a checked-in day returns 0 without touching the
        // table.
        int[] credit = CallSettings.getInstance().getSignCredits();
        // The table must hold exactly seven entries, one per streak day; any other shape yields no
        // credit.
        if(credit == null || credit.length !=7){
            return 0 ;
        }
        return credit[dayIndex];
    }

    /**
     * Counts calendar days. The stored check date has the current time of day, so the gap is a
     * whole number of days give or take a summer-time hour, and is rounded to the nearest day.
     */
    public static int getGapDayFromLastCheckIn(){
        Calendar c = CallSettings.getInstance().getCheckDate() ;
        if(c == null){
            // 999 stands for "never checked in" or a time in the future; callers treat it as a
            // broken streak.
            return 999 ;
        }
        Calendar today = Calendar.getInstance();
        long gapMs = today.getTimeInMillis()-c.getTimeInMillis();
        if(gapMs < 0){
            return 999 ;
        }
        // Adding half a day rounds to the nearest day. 36 hours gives (36+12)/24 = 2, 11 hours
        // gives 0 and 13 hours gives 1.
        return (int)((gapMs+12*3600*1000)/(24*3600*1000));
    }

}
