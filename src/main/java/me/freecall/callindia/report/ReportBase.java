/*
 * Gathers an event's fields in a hash map keyed by parameter name and passes the whole map to
 * AccountManager's submitReport.
 */
package me.freecall.callindia.report;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountManager;

/**
 * Base for events sent through AccountManager.submitReport; subclasses must call init before using
 * any put method.
 */
public class ReportBase {

    protected String mEventName;
    protected Map<String, Object> mData;

    protected void init(String eventName){
        mEventName = eventName;
        mData = new HashMap<>();
        // The event name travels inside the map under "func"; a subclass that wrote a "func" key
        // would replace it.
        mData.put("func", mEventName);
    }

    protected void putInt(String key, int value){
        // Writing an existing key replaces its value, so the last setter call wins.
        mData.put(key, value);
    }

    protected void putString(String key, String value){
        mData.put(key, value);
    }

    protected void putBoolean(String key, boolean value){
        // Booleans are sent as the integers 1 and 0, so whatever reads the map sees numbers, not
        // true or false.
        if (value){
            mData.put(key, 1);
        } else {
            mData.put(key, 0);
        }
    }

    public void report(){
        AccountManager.getInstance().submitReport(mData);
    }
}
