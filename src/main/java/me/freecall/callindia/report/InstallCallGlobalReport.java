/*
 * Sends an "install_callglobal" event saying whether a package is installed, plus its package
 * name, through ReportBase.
 */
package me.freecall.callindia.report;

public class InstallCallGlobalReport extends ReportBase {

    protected static final String EVENT_NAME_INSTALL_CALLFREE = "install_callglobal";

    protected static final String PARAM_INSTALL = "install";

    protected static final String PARAM_PACKAGE_NAME = "package_name";

    public InstallCallGlobalReport(){
        init(EVENT_NAME_INSTALL_CALLFREE);
    }

    public InstallCallGlobalReport setInstall(boolean install){
        // Stored as 1 for true and 0 for false.
        putBoolean(PARAM_INSTALL, install);
        return this;
    }

    public InstallCallGlobalReport setPackageName(String packageName){
        // Unlike setUrl in StatsEvent, a null name is not skipped; it is stored as a null value.
        putString(PARAM_PACKAGE_NAME, packageName);
        return this;
    }
}
