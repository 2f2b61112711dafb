package app.stats;

import me.freecall.callindia.report.ReportBase;

/**
 * Builds an "ad_load" event: which ad was asked for where, whether it filled, and how long the
 * load took.
 */
public class CallEventBuilder extends ReportBase {

    protected static final String EVENT_NAME_AD_LOAD = "ad_load";

    public CallEventBuilder(){
        // The event name is fixed here, and the setters only add parameters.
        init(EVENT_NAME_AD_LOAD);
    }

    /**
     * Callers pass the place in the app that asked for the ad, such as "slotclick" or "callout".
     */
    public CallEventBuilder setUserId(String userId){
        putString("user_id", userId);
        return this;
    }

    /**
     * The place in the app that asked for the ad goes here, under "placement".
     */
    public CallEventBuilder setPlacement(String placement){
        putString("placement", placement);
        return this;
    }

    public CallEventBuilder setNetwork(String network){
        putString("network", network);
        return this;
    }

    public CallEventBuilder setUnitId(String unitId){
        putString("unit_id", unitId);
        return this;
    }

    /**
     * The ad type of the place.
     */
    public CallEventBuilder setAdType(int type){
        putInt("ad_type", type);
        return this;
    }

    /**
     * Stored as an int under "loaded", not as a boolean.
     */
    public CallEventBuilder setLoaded(int loaded){
        putInt("loaded", loaded);
        return this;
    }

    /**
     * Whole seconds under "elapsed". Fractions must be dropped or rounded by the caller.
     */
    public CallEventBuilder setElapsedSeconds(int seconds){
        putInt("elapsed", seconds);
        return this;
    }

    public CallEventBuilder setDeviceId(String id){
        putString("device_id", id);
        return this;
    }
}
