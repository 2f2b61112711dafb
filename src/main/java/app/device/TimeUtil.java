/*
 * Formats times and durations for display. A call time shows as a clock reading for today or a
 * short month-and-day label otherwise, and durations are given in seconds or milliseconds. The
 * class also reports the current date or time and compares days. All calendar work uses the
 * device's default time zone, except getTimeZoneCurrentTime. The AM/PM and unit labels come from
 * string resources.
 */
package app.device;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.whatscall.freecall.R;

public class TimeUtil {

    //获取具体的时间
    public static String getTimeDateDesc(long timeMillis, Context context) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(timeMillis);
        Calendar calendar = Calendar.getInstance();

        String timeDesc = "";
        // "Today" means the same year, month and day of month in the default zone. Any other time,
        // such as the fifth of March, becomes "Mar 5th" with no year, even when the year differs.
        if (timeCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && timeCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && timeCalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {

            int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
            // Noon and later get the afternoon label; hours 0 and 12 show as 12, and minutes have
            // two digits, so 9:05 shows as "9:05".
            if (hour >= 12) {
                timeDesc += context.getString(R.string.time_pm) + " " +(hour == 12 ? 12 : hour - 12) + ":" + String.format("%02d", timeCalendar.get(Calendar.MINUTE));
            } else {
                timeDesc += context.getString(R.string.time_am) + " " + (hour == 0 ? 12 : hour) + ":" + String.format("%02d", timeCalendar.get(Calendar.MINUTE));
            }


        } else {
            timeDesc = getMonthSpellInEnglish(timeCalendar.get(Calendar.MONTH) + 1) + " " + getDaySpellInEnglish(timeCalendar.get(Calendar.DATE));
        }
        return timeDesc;
    }

    /**
     * Gives the ordinal suffix for 1 to 31. 11, 12 and 13 fall inside the 4 to 20 range and get
     * "th". Any value outside 1 to 31 gives "".
     */
    public static String getDaySpellInEnglish(int day){
        String spell = "";
        if(day == 1 || day == 21 || day == 31){
            spell = day + "st";
        }else if(day == 2 ||day == 22){
            spell = day + "nd";
        }else if(day == 3 || day == 23){
            spell = day + "rd";
        }else if (day >= 4 && day <= 20 || day >=24 && day <= 30) {
            spell = day + "th";
        }
        return spell;
    }

    //获取时长信息
    public static String getTimeLengthDesc(int timeLength, Context context){
        // Under a minute, only seconds are shown. Under an hour, minutes are shown and a zero
        // second part is dropped, so 120 shows only "2" and the minute label. An hour or more uses
        // the short labels attached directly to each number, e.g. 3725 gives 1, 2 and 5.
        int hour = timeLength / 3600 ;
        int minute = (timeLength % 3600) / 60;
        int second = timeLength % 60;

        String lengthDesc = "";
        if (timeLength < 60) {
            lengthDesc = second + " " + context.getString(R.string.time_second);
        } else if (timeLength < 3600) {
            lengthDesc = minute + " " + context.getString(R.string.time_minute);
            if(second != 0)
                lengthDesc += " " + second + " " + context.getString(R.string.time_second);
        }else {
            lengthDesc = hour + context.getString(R.string.time_hour_short)
                    + " " + minute + context.getString(R.string.time_minute_short)
                    + " " + second + context.getString(R.string.time_second_short);
        }

        return lengthDesc;
    }

    /**
     * Month and day are not zero-padded, and the month is shifted from Calendar's zero-based
     * value.
     */
    public static String getToday() {
        Calendar calendar = Calendar.getInstance();
        String timeDesc = calendar.get(Calendar.YEAR) + "_"
                + (calendar.get(Calendar.MONTH)+1) + "_"
                + calendar.get(Calendar.DATE);
        return timeDesc;
    }

    /**
     * Shows the current moment as weekday name, date and 24-hour time in the named zone, with the
     * weekday in the default locale. TimeZone.getTimeZone falls back to GMT for an unknown ID.
     */
    public static String getTimeZoneCurrentTime(String zoneString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(zoneString));
        return simpleDateFormat.format(new Date());
    }

    public static String getTimeFormat(long time){
        return getTimeFormat(time, false);
    }

    /**
     * Splits milliseconds into parts: 3723000 gives "01:02:03", and 125000 gives "02:05" unless
     * alwaysShowHour is set. Hours above 99 print with more digits.
     */
    public static String getTimeFormat(long time, boolean alwaysShowHour){
        int hour = (int)(time / (60 * 60 * 1000));
        int minute = (int)(time % (60 * 60 * 1000) / (60 * 1000));
        int second = (int)(time % (60 * 1000) / 1000);
        if(hour == 0 && !alwaysShowHour)
            return String.format("%02d:%02d", minute, second);
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public static int getCurrentHour(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Compares year and day-of-year in the default zone, so two instants match by local calendar
     * day, not by lying within 24 hours of each other.
     */
    public static boolean isSameDay(long dateLong1, long dateLong2){
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(dateLong1);
        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(dateLong2);
        int year1 = date1.get(Calendar.YEAR);
        int year1Day = date1.get(Calendar.DAY_OF_YEAR);
        int year2 = date2.get(Calendar.YEAR);
        int year2Day = date2.get(Calendar.DAY_OF_YEAR);
        if(year1 == year2 && year1Day == year2Day)
            return true;
        return false;
    }

    /**
     * Maps 1 to 12 to a three-letter English abbreviation, and any other value to "". Callers add
     * 1 to Calendar.MONTH because that field is zero-based.
     */
    public static String getMonthSpellInEnglish(int month){
        String spell = "";
        switch (month){
            case 1:
                spell = "Jan";
                break;
            case 2:
                spell = "Feb";
                break;
            case 3:
                spell = "Mar";
                break;
            case 4:
                spell = "Apr";
                break;
            case 5:
                spell = "May";
                break;
            case 6:
                spell = "Jun";
                break;
            case 7:
                spell = "Jul";
                break;
            case 8:
                spell = "Aug";
                break;
            case 9:
                spell = "Sep";
                break;
            case 10:
                spell = "Oct";
                break;
            case 11:
                spell = "Nov";
                break;
            case 12:
                spell = "Dec";
                break;
        }
        return spell;
    }
}
