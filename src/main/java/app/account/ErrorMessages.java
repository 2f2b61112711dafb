/*
 * Turns numeric error codes into localized resource strings. getInviterErrorMessage first asks
 * getHttpErrorMessage, which knows only -1 and -2 and returns "" for any other code. Only when
 * that gives "" are the inviter codes mapped.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import net.whatscall.freecall.R;

public abstract class ErrorMessages {
    public static String getInviterErrorMessage(int errCode, Context context) {
        String msg = ErrorMessages.getHttpErrorMessage(errCode, context);
        if (TextUtils.isEmpty(msg)) {
            // For example, 15 gives the conflict text, while any code not listed here, including
            // 0, gives the default text.
            switch (errCode) {
                case 13:
                case 17:
                    msg = context.getString(R.string.set_inviter_error_repeat_set);
                    break;
                case 1:
                    msg = context.getString(R.string.set_inviter_error_uid_incorrect);
                    break;
                case 14:
                case 15:
                case 16:
                    msg = context.getString(R.string.set_inviter_error_inviter_conflict);
                    break;
                default:
                    msg = context.getString(R.string.set_inviter_error_default);
                    break;
            }
        }
        return msg;
    }

    public static String getHttpErrorMessage(int errCode, Context context) {
        String msg = "";
        if (errCode == -1) {
            msg = context.getString(R.string.http_error_network);
        } else if (errCode == -2) {
            msg = context.getString(R.string.http_error_jsondata_invalid);
        }
        return msg;
    }
}
