/*
 * Builds a "pollfish" event with a close status, a CPA value and an action code, sent through
 * ReportBase.
 */
package me.freecall.callindia.report;

public class PollfishReport extends ReportBase{

    protected static final String EVENT_NAME_POLLFISH = "pollfish";

    protected static final String PARAM_CLOSE_STATUS = "status";
    protected static final String PARAM_SURVEY_CPA = "cpa";
    protected static final String PARAM_ACTION = "action";

    public PollfishReport(){
        init(EVENT_NAME_POLLFISH);
        // Seeding all three keys with 0 means every report carries them; setters called later
        // replace these defaults.
        setCloseStatus(0);
        setAction(0);
        setCpa(0);
    }

    public PollfishReport setAction(int action){
        putInt(PARAM_ACTION, action);
        return this;
    }

    public PollfishReport setCloseStatus(int status){
        putInt(PARAM_CLOSE_STATUS, status);
        return this;
    }

    public PollfishReport setCpa(int cpa){
        putInt(PARAM_SURVEY_CPA, cpa);
        return this;
    }
}
