package tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.freecall.callindia.CallIndiaApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchTrackerTest {

    /** The battery rule's flag after five readings of the current. */
    private static int batteryHitAfterFiveReadings() {
        // A fresh tracker each time, so the readings from the first round do not count in the
        // second.
        TouchTracker tracker = new TouchTracker();
        for (int i = 0; i < 5; i++) {
            tracker.checkBattery();
        }
        return tracker.hitRule() & TouchTracker.HIT_BATTERY_CURRENT;
    }

    @Test
    public void unchangedBatteryCurrentHitsOnlyWhenTheDeviceReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        CallIndiaApplication.appContext = app;
        // No current-now property: every reading is the platform's "not supported" value.
        assertEquals(0, batteryHitAfterFiveReadings());

        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Any fixed, supported value works. Five equal readings are what set the flag.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -250000);
        assertEquals(TouchTracker.HIT_BATTERY_CURRENT, batteryHitAfterFiveReadings());
    }
}
