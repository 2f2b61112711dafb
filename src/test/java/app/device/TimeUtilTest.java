/*
 * Checks TimeUtil's duration and date text against the application context's resources, together
 * with its same-day comparison and its daily key string.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {

    @Test
    public void callDurationsAsTheCallScreenAndHistoryShowThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Here the input is in milliseconds: 65000 is 1 min 5 s, shown as minutes:seconds, and
        // 3725000 is 1 h 2 min 5 s, which adds an hours field in front.
        assertEquals("01:05", TimeUtil.getTimeFormat(65000));
        assertEquals("01:02:05", TimeUtil.getTimeFormat(3725000));
        // Here the input is in seconds: under a minute shows seconds only, 125 shows 2 min 5 sec,
        // and from an hour on a compact h/m/s form is used in which zero minutes still appears.
        assertEquals("59 sec", TimeUtil.getTimeLengthDesc(59, context));
        assertEquals("2 min 5 sec", TimeUtil.getTimeLengthDesc(125, context));
        assertEquals("1h 0m 1s", TimeUtil.getTimeLengthDesc(3601, context));
    }

    @Test
    public void historyDatesAndTheDailyKey() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 22, 9, 5);
        assertEquals("Mar 22nd", TimeUtil.getTimeDateDesc(day.getTimeInMillis(), context));
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 15);
        now.set(Calendar.MINUTE, 7);
        // A time on the current day shows the AM/PM marker and the clock time instead of the month
        // and ordinal day.
        assertEquals("PM 3:07", TimeUtil.getTimeDateDesc(now.getTimeInMillis(), context));

        // Ten hours before 15:07 is 05:07 on the same day, so this stays within one calendar day
        // whatever today is.
        long morning = now.getTimeInMillis() - 10 * 3600 * 1000L;
        assertTrue(TimeUtil.isSameDay(morning, now.getTimeInMillis()));
        assertFalse(TimeUtil.isSameDay(day.getTimeInMillis(), now.getTimeInMillis()));
        // The key is year_month_day, with the month 1-based and no zero padding.
        assertEquals(now.get(Calendar.YEAR) + "_" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.DATE),
                TimeUtil.getToday());
    }
}
