/*
 * Collects the fields of a "call_interface" event (URL, method, success flag, error code and
 * message) in the map that ReportBase sends on report(). The constructor seeds err_msg with an
 * empty string, so that key is present even when no error is ever set.
 */
package app.stats;

import me.freecall.callindia.report.ReportBase;

/**
 * Builds one "call_interface" analytics event; each setter writes into the shared map and
 * returns this, so calls chain before report().
 */
public class StatsEvent extends ReportBase{

    protected static final String EVENT_NAME_CALLOUT = "call_interface";

    protected static final String PARAM_HTTP_URL = "url";
    protected static final String PARAM_METHOD = "method";
    protected static final String PARAM_SUCCESS = "succ";
    protected static final String PARAM_ERROR_CODE = "err_code";
    protected static final String PARAM_ERROR_MESSAGE = "err_msg";

    public StatsEvent(){
        init(EVENT_NAME_CALLOUT);
        // Runs after init, since put methods need the map that init creates; a later setError call
        // overwrites this empty value.
        setError("");
    }
    public StatsEvent setUrl(String url){
        // A null URL is skipped, so the "url" key stays absent unless an earlier non-null call set
        // it.
        if (url != null)
            putString(PARAM_HTTP_URL, url);
        return this;
    }

    public StatsEvent setEvent(int method){
        putInt(PARAM_METHOD, method);
        return this;
    }

    public StatsEvent setSuccess(boolean success){
        // ReportBase stores the flag as 1 or 0, not as a Boolean.
        putBoolean(PARAM_SUCCESS, success);
        return this;
    }

    public StatsEvent setCode(int code){
        putInt(PARAM_ERROR_CODE, code);
        return this;
    }

    public StatsEvent setError(String msg){
        // A null message leaves the previous value, which is the constructor's empty string unless
        // another call set it.
        if (msg != null)
            putString(PARAM_ERROR_MESSAGE, msg);
        return this;
    }
}
