package me.freecall.callindia.report;

/**
 * Builds a "call_out" event describing the numbers on both sides and how the call ended.
 */
public class CalloutReport extends ReportBase {
    protected static final String EVENT_NAME_CALLOUT = "call_out";

    /**
     * The wire key for the other party is "other_size"; receivers depend on this exact string.
     */
    protected static final String PARAM_OTHER_SIDE = "other_size";
    protected static final String PARAM_MY_NUMBER = "my_number";
    protected static final String PARAM_END_STATE = "end_state";
    protected static final String PARAM_END_CODE = "end_code";
    protected static final String PARAM_CALLOUT_TIME = "time";

    public CalloutReport(){
        init(EVENT_NAME_CALLOUT);
    }

    public CalloutReport setOtherSide(String number){
        putString(PARAM_OTHER_SIDE, number);
        return this;
    }

    public CalloutReport setMyNumber(String number){
        putString(PARAM_MY_NUMBER, number);
        return this;
    }

    public CalloutReport setEndState(int sate){
        putInt(PARAM_END_STATE, sate);
        return this;
    }

    public CalloutReport setEndCode(int code){
        putInt(PARAM_END_CODE, code);
        return this;
    }

    /**
     * The value is stored as given; the name implies seconds.
     */
    public CalloutReport setCallTime(int second){
        putInt(PARAM_CALLOUT_TIME, second);
        return this;
    }
}
