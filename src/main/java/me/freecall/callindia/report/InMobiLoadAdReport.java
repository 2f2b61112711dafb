/*
 * Firebase event recording whether an InMobi ad load succeeded and with what error code. The
 * setters write into the bundle that init has already filled with device and user fields.
 */
package me.freecall.callindia.report;

public class InMobiLoadAdReport extends FireBaseReportBase{
    protected static final String EVENT_NAME_LOAD_AD = "inmobi_load_ad";

    protected static final String PARAM_SUCCESS = "succ";
    protected static final String PARAM_ERROR_CODE = "err_code";

    public InMobiLoadAdReport(){
        init(EVENT_NAME_LOAD_AD);
    }

    public InMobiLoadAdReport setSuccess(boolean success){
        // Stored as a real Bundle boolean, unlike the 1/0 form that ReportBase uses.
        mBundle.putBoolean(PARAM_SUCCESS, success);
        return this;
    }

    public InMobiLoadAdReport setErrorCode(int errorCode){
        mBundle.putInt(PARAM_ERROR_CODE, errorCode);
        return this;
    }
}
