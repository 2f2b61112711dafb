/*
 * Translates the numeric error codes reported by the ad load and show paths into short English
 * messages; each code from 1000 to 1019 except 1015 has its own text.
 */
package ad.core;

public abstract class AdErrorMessages
{
    /**
     * Callers pass the result straight into failure callbacks and cached errors, so every code
     * yields a non-null string; a code with no message, such as 1015 or the -1 from
     * AdManager.errorCodeFor, yields the empty string.
     */
    public static final String errorMessage(int code) {
        switch (code) {
            case 1018: {
                return "load ad not support ad type";
            }
            case 1017: {
                return "Another ad is loading";
            }
            case 1016: {
                return "ad unit disabled";
            }
            case 1014: {
                return "ad load interval time limited";
            }
            case 1013: {
                return "ad load crash";
            }
            case 1012: {
                return "ad place no sdk type";
            }
            case 1011: {
                return "avoid simulator";
            }
            case 1010: {
                return "activity is destroyed";
            }
            case 1009: {
                return "black user";
            }
            case 1008: {
                return "ad is loading";
            }
            case 1007: {
                return "ad not load";
            }
            case 1006: {
                return "ad is disable";
            }
            case 1005: {
                return "show interval limited";
            }
            case 1004: {
                return "click count limited";
            }
            case 1003: {
                return "sdk not initialized";
            }
            case 1002: {
                return "show count limited";
            }
            case 1001: {
                return "not support ad type";
            }
            case 1019: {
                return "ad not invalidate";
            }
            default: {
                // 1000 is matched here instead of by its own case label; the result is the same as
                // a case would give.
                if (code == 1000) {
                    return "show no ad loaded";
                }
                return "";
            }
        }
    }
}
