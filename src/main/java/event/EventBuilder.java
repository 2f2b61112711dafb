/*
 * Builds "page_open" report events, naming the page that was opened. Status and action start at 0
 * on every event, and shortcut setters fill in the fixed page names used across the app, some
 * together with a status. Each setter returns this so that calls can be chained.
 */
package event;

import me.freecall.callindia.report.ReportBase;

public class EventBuilder extends ReportBase{

    protected static final String EVENT_NAME_PAGE_OPEN = "page_open";

    protected static final String PARAM_PAGE_NAME = "page";
    protected static final String PARAM_STATUS = "status";
    protected static final String PARAM_ACTION_CODE = "action";

    public EventBuilder(){
        init(EVENT_NAME_PAGE_OPEN);
        // Presets both values so that an event sent without setting them still carries a status
        // and an action of 0.
        setStatus(0);
        setPageAction(0);
    }

    public EventBuilder setName(String name){
        putString(PARAM_PAGE_NAME, name);
        return this;
    }

    public EventBuilder setStatus(int status){
        putInt(PARAM_STATUS, status);
        return this;
    }

    public EventBuilder setPageAction(int action){
        putInt(PARAM_ACTION_CODE, action);
        return this;
    }

    /**
     * Each shortcut only sets the page name; status and action keep their current values unless
     * the shortcut sets them too.
     */
    public EventBuilder setMainPageOpen(){
        return setName("MainActivity");
    }

    public EventBuilder setServicePageOpen(){
        return setName("Service");
    }

    public EventBuilder setScorePageOpen(){
        return setName("ScoreFragment");
    }

    public EventBuilder setDailyCheckInPageOpen(){
        return setName("DailyCheckIn");
    }

    public EventBuilder setInvitePageOpen(){
        return setName("InvitePage");
    }

    /**
     * Sets the name and the status together, so the caller's status replaces the default 0.
     */
    public EventBuilder setWhatsAppPageOpen(int status){
        return setName("WhatsAppInvite").setStatus(status);
    }

    public EventBuilder setDrawerOpen(){
        return setName("Drawer");
    }

    public EventBuilder setLoginPageOpen(){
        return setName("Login");
    }

    public EventBuilder setRegisterPageOpen(){
        return setName("Register");
    }

    public EventBuilder setBindPhonePageOpen(){
        return setName("BindPhone");
    }

    /**
     * Like the WhatsApp shortcut, this records the caller's status with the page name.
     */
    public EventBuilder setCalloutPage(int status){
        return setName("Callout").setStatus(status);
    }
}
