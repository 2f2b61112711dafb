/*
 * Builds a "purchase" event with an action number, a result code and a message, stored in the
 * ReportBase map and sent on report(). The constructor writes an empty message, so the "msg" key
 * exists even if setReason is never called.
 */
package event;

import me.freecall.callindia.report.ReportBase;

public class ErrorEventBuilder extends ReportBase{

    protected static final String EVENT_NAME_PURCHASE = "purchase";

    protected static final String PARAM_RESULT = "result";
    protected static final String PARAM_ACTION = "action";
    protected static final String PARAM_MESSAGE = "msg";

    /**
     * Values meant for setType; setType itself accepts any int without checking it against these.
     */
    public static final int ACTION_CALL_V2_PRODUCT = 1;
    public static final int ACTION_BILLING_CONNECTION = 2;
    public static final int ACTION_CALL_V2_CHECK = 3;
    public static final int ACTION_BILLING_SKU_DETAILS = 4;
    public static final int ACTION_BILLING_PURCHASE = 5;
    public static final int ACTION_CALL_V2_PAY = 6;
    public static final int ACTION_OPEN_ACTIVITY = 7;

    public ErrorEventBuilder(){
        init(EVENT_NAME_PURCHASE);
        setReason("");
    }

    public ErrorEventBuilder setType(int action){
        putInt(PARAM_ACTION, action);
        return this;
    }

    public ErrorEventBuilder setCode(int result){
        // The code passed here is stored under "result", not under a key named for codes.
        putInt(PARAM_RESULT, result);
        return this;
    }

    public ErrorEventBuilder setReason(String message){
        // Unlike StatsEvent, a null here is stored as a null value, not skipped.
        putString(PARAM_MESSAGE, message);
        return this;
    }
}
