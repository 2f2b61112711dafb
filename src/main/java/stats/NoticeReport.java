/*
 * Records a "cloud_notice" event with a notice ID and which button the user pressed.
 */
package stats;

import me.freecall.callindia.report.ReportBase;

public class NoticeReport extends ReportBase {
    protected static final String EVENT_NAME_CLOUD_NOTICE = "cloud_notice";

    protected static final String PARAM_NID = "nid";
    protected static final String PARAM_BTN = "btn";

    public NoticeReport(){
        init(EVENT_NAME_CLOUD_NOTICE);
    }

    public NoticeReport setNoticeId(int nid){
        putInt(PARAM_NID, nid);
        return this;
    }

    public NoticeReport clickNegative(){
        // The button is stored as 1 for negative and 2 for positive under the same key, so if both
        // are called, the last call wins.
        putInt(PARAM_BTN, 1);
        return this;
    }

    public NoticeReport clickPositive(){
        putInt(PARAM_BTN, 2);
        return this;
    }
}
