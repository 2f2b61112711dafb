package me.freecall.callindia.report;

/**
 * Builds a "page_open" event. Status and action default to 0, so the page name is the only field a
 * caller must set.
 */
public class PageOpenReport extends ReportBase{

    protected static final String EVENT_NAME_PAGE_OPEN = "page_open";

    protected static final String PARAM_PAGE_NAME = "page";
    protected static final String PARAM_STATUS = "status";
    protected static final String PARAM_ACTION_CODE = "action";

    public PageOpenReport(){
        init(EVENT_NAME_PAGE_OPEN);
        // Both defaults are written at construction so the keys are always present even when a
        // caller never sets them.
        setPageStatus(0);
        setPageAction(0);
    }

    public PageOpenReport setPageName(String name){
        putString(PARAM_PAGE_NAME, name);
        return this;
    }

    public PageOpenReport setPageStatus(int status){
        putInt(PARAM_STATUS, status);
        return this;
    }

    public PageOpenReport setPageAction(int action){
        putInt(PARAM_ACTION_CODE, action);
        return this;
    }

    /**
     * These shortcuts fix the page-name strings that receivers match on, so renaming a class here
     * changes the reported value.
     */
    public PageOpenReport setMainPageOpen(){
        return setPageName("MainActivity");
    }

    public PageOpenReport setServiceOpen(){
        return setPageName("Service");
    }

    public PageOpenReport setScorePageOpen(){
        return setPageName("ScoreFragment");
    }

    public PageOpenReport setDaliyCheckInPageOpen(){
        return setPageName("DailyCheckIn");
    }

    public PageOpenReport setInvitePageOpen(){
        return setPageName("InvitePage");
    }

    /**
     * Only the WhatsApp and callout pages carry a status; the others keep the default 0.
     */
    public PageOpenReport setWhatsAppPageOpen(int status){
        return setPageName("WhatsAppInvite").setPageStatus(status);
    }

    public PageOpenReport setDrawerOpen(){
        return setPageName("Drawer");
    }

    public PageOpenReport setLoginPageOpen(){
        return setPageName("Login");
    }

    public PageOpenReport setRegisterPageOpen(){
        return setPageName("Register");
    }

    public PageOpenReport setBindPhonePageOpen(){
        return setPageName("BindPhone");
    }

    public PageOpenReport setCalloutPage(int status){
        return setPageName("Callout").setPageStatus(status);
    }
}
