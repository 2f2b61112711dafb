/*
 * Constant preference key names for configuration flags.
 */
package me.freecall.callindia.core;

public class GlobalFlag {
    // config keys
    public static final String CFG_REPORT_SERVICE_ACTIVE = "rpsra";
    public static final String CFG_NOTIFICATION_CHECK_IN = "ntcki";

}
