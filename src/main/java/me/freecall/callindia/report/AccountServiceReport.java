package me.freecall.callindia.report;

/**
 * Builds one "call_interface" analytics event; each setter writes into the shared bundle and
 * returns this, so calls chain before report().
 */
public class AccountServiceReport extends FireBaseReportBase{

    protected static final String EVENT_NAME_CALLOUT = "call_interface";

    protected static final String PARAM_HTTP_URL = "url";
    protected static final String PARAM_METHOD = "method";
    protected static final String PARAM_SUCCESS = "succ";
    protected static final String PARAM_ERROR_CODE = "err_code";
    protected static final String PARAM_ERROR_MESSAGE = "err_msg";

    public AccountServiceReport(){
        init(EVENT_NAME_CALLOUT);
        // Seeds an empty error message so the key is always present; a null passed later leaves
        // the previous value in place.
        setErrorMessage("");
    }
    public AccountServiceReport setUrl(String url){
        // A null url is skipped rather than stored, so the key stays absent.
        if (url != null)
            mBundle.putString(PARAM_HTTP_URL, url);
        return this;
    }

    public AccountServiceReport setMethod(int method){
        mBundle.putInt(PARAM_METHOD, method);
        return this;
    }

    public AccountServiceReport setResult(boolean s){
        mBundle.putBoolean(PARAM_SUCCESS, s);
        return this;
    }

    public AccountServiceReport setErrorCode(int e){
        mBundle.putInt(PARAM_ERROR_CODE, e);
        return this;
    }

    public AccountServiceReport setErrorMessage(String msg){
        if (msg != null)
            mBundle.putString(PARAM_ERROR_MESSAGE, msg);
        return this;
    }
}
