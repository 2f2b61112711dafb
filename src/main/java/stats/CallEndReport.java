/*
 * Records a "call_out" event at the end of a call: the called number, the caller's own number, the
 * end state and code, and the duration. Each setter writes one ReportBase key and returns this, so
 * the calls can be chained before report().
 */
package stats;

import me.freecall.callindia.report.ReportBase;

public class CallEndReport extends ReportBase {
    protected static final String EVENT_NAME_CALLOUT = "call_out";

    protected static final String PARAM_OTHER_SIDE = "other_size";
    protected static final String PARAM_MY_NUMBER = "my_number";
    protected static final String PARAM_END_STATE = "end_state";
    protected static final String PARAM_END_CODE = "end_code";
    protected static final String PARAM_CALLOUT_TIME = "time";

    public CallEndReport(){
        init(EVENT_NAME_CALLOUT);
    }

    public CallEndReport setNumber(String number){
        // The called number goes under the key "other_size" exactly as spelled; null is stored
        // rather than skipped.
        putString(PARAM_OTHER_SIDE, number);
        return this;
    }

    public CallEndReport setPhone(String number){
        putString(PARAM_MY_NUMBER, number);
        return this;
    }

    public CallEndReport setEndState(int state){
        putInt(PARAM_END_STATE, state);
        return this;
    }

    public CallEndReport setEndCode(int code){
        putInt(PARAM_END_CODE, code);
        return this;
    }

    public CallEndReport setDuration(int second){
        // The value is sent under "time"; the parameter name gives seconds as the unit, and the
        // method does not convert it.
        putInt(PARAM_CALLOUT_TIME, second);
        return this;
    }
}
