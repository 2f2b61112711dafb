package stats;

import me.freecall.callindia.report.ReportBase;

/**
 * Builds an "ad_load" event: which ad was asked for where, whether it filled, and how long the
 * load took.
 */
public class CallEventBuilder extends ReportBase {

    protected static final String EVENT_NAME_AD_LOAD = "ad_load";

    public CallEventBuilder(){
        init(EVENT_NAME_AD_LOAD);
    }

    /**
     * The place in the app that asked for the ad, such as "slotclick" or "callout".
     */
    public CallEventBuilder setEvent(String event){
        putString("event", event);
        return this;
    }

    public CallEventBuilder setPlacement(String placement){
        putString("placement", placement);
        return this;
    }

    public CallEventBuilder setAdUnit(String unit){
        putString("unit", unit);
        return this;
    }

    public CallEventBuilder setNetwork(String network){
        putString("network", network);
        return this;
    }

    public CallEventBuilder setFilled(int filled){
        putInt("filled", filled);
        return this;
    }

    public CallEventBuilder setDurationSec(int seconds){
        putInt("duration", seconds);
        return this;
    }

    public CallEventBuilder setDeviceId(String id){
        putString("device_id", id);
        return this;
    }
}
