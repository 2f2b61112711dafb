/*
 * Records an "auto_click" event with the tap coordinates, a battery current reading, a sensor
 * count and a rule number, all as ints in the ReportBase map.
 */
package me.freecall.callindia.report;

import android.graphics.Point;

public class AutoClickReport extends ReportBase {

    protected static final String EVENT_NAME_AUTO_CLICK = "auto_click";

    protected static final String PARAM_CLICK_X = "x";
    protected static final String PARAM_CLICK_Y = "y";
    protected static final String PARAM_BATTERY_CURRENT = "batt_cur";
    protected static final String PARAM_SENSOR_COUNT = "sensor";
    protected static final String PARAM_RULE_HIT = "rule";

    public AutoClickReport(){
        init(EVENT_NAME_AUTO_CLICK);
    }

    public AutoClickReport setClickPoint(Point point){
        // With a null point, neither x nor y is written, so the event goes out without
        // coordinates.
        if (point != null){
            putInt(PARAM_CLICK_X, point.x);
            putInt(PARAM_CLICK_Y, point.y);
        }
        return this;
    }

    public AutoClickReport setBattery(int batteryCurrent){
        putInt(PARAM_BATTERY_CURRENT, batteryCurrent);
        return this;
    }

    public AutoClickReport setSensorCount(int sensorCount){
        putInt(PARAM_SENSOR_COUNT, sensorCount);
        return this;
    }

    public AutoClickReport setRule(int rule){
        // The rule number is stored unchanged; the event does not check its range.
        putInt(PARAM_RULE_HIT, rule);
        return this;
    }
}
