/*
 * Runs a phone-number login through the Account Kit SDK and reduces the outcome to one of two
 * callbacks. A caller starts the intent from createLoginIntent, then passes the result intent it
 * gets back to handleLoginResult. That method reports either the verified phone number or an error
 * code with a message. The codes are the SDK's own, or -1 for a cancel, -2 for an account without
 * a phone number and -3 for a missing result intent.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import me.freecall.callindia.CallIndiaApplication;

import net.whatscall.freecall.R;

public abstract class AccountKitLogin {
    /**
     * Receives the outcome of handleLoginResult; nothing is reported when the callback passed in
     * is null.
     */
    public interface LoginCallback {
        void onPhoneNumber(String phoneNumber);
        void onError(int errorCode, String msg);
    }

    public static Intent createLoginIntent(Context context) {
        Intent intent = new Intent(context, AccountKitActivity.class);

        // Configures phone-number login with the TOKEN response type; handleLoginResult later
        // reads the number through AccountKit.getCurrentAccount.
        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
        return intent;
    }

    /**
     * Failures are reported before this method returns. A successful login is reported only when
     * the asynchronous account lookup answers, so the callback may run after this method has
     * returned.
     */
    public static void handleLoginResult(Intent intent, final LoginCallback callback) {
        if (intent == null) {
            if (callback != null) {
                // No result.
                callback.onError(-3, CallIndiaApplication.getAppContext().getString(R.string.fb_error_default));
            }

        } else {
            AccountKitLoginResult loginResult = (AccountKitLoginResult) intent.getParcelableExtra("account_kit_log_in_result");

            // Starts as success with code 0. An SDK error or a cancel clears succ and sets the
            // code; a cancel, for example, gives -1 with an empty message.
            int errorCode = 0;
            String errorMsg = "";
            Boolean  succ = true;

            if (loginResult.getError() != null) {
                // Got an error.
                AccountKitError.Type error = loginResult.getError().getErrorType();

                errorCode = error.getCode();
                errorMsg = error.getMessage();
                succ = false;

            } else if (loginResult.wasCancelled()) {
                // Canceled manually, no error.
                errorCode = -1;
                succ = false;
            }
            // Failures without a message, such as a cancel, get the fb_error_default text, so
            // onError never receives an empty message on this path.
            if (!succ && TextUtils.isEmpty(errorMsg)) {
                errorMsg = CallIndiaApplication.getStringRes(R.string.fb_error_default);
            }
            if (succ) {
                // Login successfully.
                AccountKit.getCurrentAccount(new AccountKitCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleAccount((Account) o);
                    }

                    public void handleAccount(Account account) {
                        // Get the phone number.
                        PhoneNumber number = account.getPhoneNumber();
                        // An account without a phone number is reported as error -2 rather than
                        // passing a missing number on.
                        if (number != null) {
                            String aNum = number.toString();
                            if (callback != null) {
                                callback.onPhoneNumber(aNum);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-2, CallIndiaApplication.getStringRes(R.string.fb_error_phone_empty));
                            }
                        }
                    }

                    @Override
                    public void onError(AccountKitError error) {
                        // Lookup errors keep the SDK error code but fall back to fb_error_default
                        // when the SDK message is empty.
                        if (callback != null) {
                            AccountKitError.Type errorType = error.getErrorType();
                            String msg = errorType.getMessage();
                            if (TextUtils.isEmpty(msg)) {
                                msg = CallIndiaApplication.getStringRes(R.string.fb_error_default);
                            }
                            callback.onError(errorType.getCode(), msg);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        }
    }
}
