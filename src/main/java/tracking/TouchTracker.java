/*
 * Gathers three device signals and returns, as bit flags from hitRule, which ones show a fixed
 * pattern. The patterns are: the last three click points being identical, no step counter or step
 * detector sensors, and a battery current that stayed the same for more than three checks in a
 * row. setClickPoint and checkBattery feed samples, so the battery flag can only be set after
 * checkBattery has been called repeatedly.
 */
package tracking;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;

import java.util.ArrayList;

import me.freecall.callindia.CallIndiaApplication;

public class TouchTracker {

    /**
     * Marks that no current has been read; mBatteryCur starts at this value.
     */
    protected static final int INVAILD_CURRENT = -99999 ;

    /**
     * OR'ed together in hitRule; for example, identical clicks plus an unchanged current give 0x01
     * | 0x04 = 5.
     */
    protected static final int HIT_CLICK_POINT = 0x01 ;
    protected static final int HIT_SENSOR_COUNT = 0x02 ;
    protected static final int HIT_BATTERY_CURRENT = 0x04 ;

    protected static TouchTracker sInstance ;



    protected ArrayList<Point> mClickPoint = new ArrayList<>() ;

    /**
     * -1 means not counted yet. The value stays -1 when no SensorManager is available, and then
     * the sensor flag is not set.
     */
    protected int mSensorCount = -1 ;
    protected int mBatteryCur = INVAILD_CURRENT;
    /**
     * Counts readings equal to the stored one after it was first seen. For example, five readings
     * of 100 give 4.
     */
    protected long mCurrentNoChangeCount = 0 ;

    protected TouchTracker(){

    }
    public static TouchTracker createInstance() {
        if (null == sInstance) {
            sInstance = new TouchTracker();
        }
        return sInstance;
    }

    public static TouchTracker getInstance() {
        return sInstance;
    }

    public synchronized void  setClickPoint(int x ,int y){
        // Keeps only the three latest points, dropping the oldest.
        if(mClickPoint.size() == 3){
            mClickPoint.remove(0);
        }
        mClickPoint.add(new Point(x,y));
    }

    public void checkBattery(){
        int current =  INVAILD_CURRENT;
        BatteryManager batteryManager = (BatteryManager)CallIndiaApplication.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        }
        // Unreadable samples (no service, an API level below LOLLIPOP, or Integer.MIN_VALUE from a
        // device without the property) neither extend nor reset the unchanged streak.
        if(current != INVAILD_CURRENT && current != Integer.MIN_VALUE) {
            if (mBatteryCur == current) {
                mCurrentNoChangeCount++;
            } else {
                mBatteryCur = current;
                mCurrentNoChangeCount = 0;
            }
        }
    }

    public int getBatteryCurrent(){
        return mBatteryCur ;
    }

    public synchronized Point getPoint(){
        if(mClickPoint.size() == 0){
            return null ;
        }
        return mClickPoint.get(mClickPoint.size()-1);
    }
    public int getSensorCount(){
        // Counted once and then cached, unless the lookup could not run.
        if(mSensorCount == -1) {
            SensorManager sensor = (SensorManager)CallIndiaApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            if(sensor != null){
                mSensorCount = sensor.getSensorList(Sensor.TYPE_STEP_COUNTER).size() ;
                mSensorCount += sensor.getSensorList(Sensor.TYPE_STEP_DETECTOR).size() ;
            }
        }
        return mSensorCount ;
    }

    public int hitRule(){
        int hit = 0 ;
        synchronized(this) {
            // Exactly three stored points are required, so fewer clicks never set this flag.
            // Point.equals compares both x and y.
            if (mClickPoint.size() == 3) {
                Point first = mClickPoint.get(0);
                Point second = mClickPoint.get(1);
                Point third = mClickPoint.get(2);
                if (first.equals(second) && first.equals(third)) {
                    hit |= HIT_CLICK_POINT;
                }
            }
        }
        if(getSensorCount() == 0){
            hit |= HIT_SENSOR_COUNT ;
        }
        // Since the count must exceed 3, at least five equal readings in a row are needed.
        if(mCurrentNoChangeCount > 3 ){//电池电流连续3次以上无变化
            hit |= HIT_BATTERY_CURRENT ;
        }
        return hit;
    }




}
