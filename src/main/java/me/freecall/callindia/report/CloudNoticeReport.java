package me.freecall.callindia.report;

/**
 * Builds a "cloud_notice" event recording which notice was shown and which button was pressed.
 */
public class CloudNoticeReport extends ReportBase {
    protected static final String EVENT_NAME_CLOUD_NOTICE = "cloud_notice";

    protected static final String PARAM_NID = "nid";
    protected static final String PARAM_BTN = "btn";

    public CloudNoticeReport(){
        init(EVENT_NAME_CLOUD_NOTICE);
    }

    public CloudNoticeReport setNid(int nid){
        putInt(PARAM_NID, nid);
        return this;
    }

    /**
     * The button code is 1 for negative and 2 for positive; if both are called, the last call
     * wins.
     */
    public CloudNoticeReport setNegBtn(){
        putInt(PARAM_BTN, 1);
        return this;
    }

    public CloudNoticeReport setPosBtn(){
        putInt(PARAM_BTN, 2);
        return this;
    }
}
