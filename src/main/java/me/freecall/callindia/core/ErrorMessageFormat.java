/*
 * Turns numeric error codes into localized messages. getBaseErrorMsg covers two shared codes, -1
 * for network failure and -2 for invalid JSON, and returns "" for anything else;
 * getSetInviterErrorMsg uses that empty result to fall through to set-inviter codes.
 */
package me.freecall.callindia.core;

import android.content.Context;
import android.text.TextUtils;

import me.freecall.callindia.R;

public class ErrorMessageFormat {

    public static String getBaseErrorMsg(int errorCode, Context context) {
        String errorMsg = "";
        if (errorCode == -1) {
            errorMsg = context.getString(R.string.http_error_network);
        } else if (errorCode == -2) {
            errorMsg = context.getString(R.string.http_error_jsondata_invalid);
        }

        return errorMsg;
    }


    public static String getSetInviterErrorMsg(int errorCode, Context context) {
        String errorMsg = getBaseErrorMsg(errorCode, context);
        // Example: 15 gives "" from the base lookup, then the conflict message; -1 gives the
        // network message; 99 gives the default.
        if (TextUtils.isEmpty(errorMsg)) {
            // map server error codes to messages
            if ((errorCode == 13) ||
                    (errorCode == 17)) {
                errorMsg = context.getString(R.string.set_inviter_error_repeat_set);
            } else if (errorCode == 1) {
                errorMsg = context.getString(R.string.set_inviter_error_uid_incorrect);
            } else if ((errorCode == 14) ||
                    (errorCode == 15) ||
                    (errorCode == 16)) {
                errorMsg = context.getString(R.string.set_inviter_error_inviter_conflict);

            } else {
                errorMsg = context.getString(R.string.set_inviter_error_default);
            }
        }
        return errorMsg;
    }
}
