/*
 * Wraps phone-number verification through the Facebook Account Kit SDK. A caller starts the intent
 * from getVerifyIntent, conventionally with REQUEST_CODE_FACEBOOK_SMS_VERIFY, and hands the
 * returned Intent to onActivityResult. That method reports a failure through
 * FacebookVerifyCallback at once, while a successful login triggers an asynchronous account lookup
 * whose result arrives later. A null callback makes every outcome silent.
 */
package me.freecall.callindia.core;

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
import me.freecall.callindia.R;

public class FacebookAccountKit {

    // 3rd party verify
    public static final int REQUEST_CODE_FACEBOOK_SMS_VERIFY = 188;

    /**
     * These local codes are negative; SDK error codes from getErrorType().getCode() are passed
     * through unchanged, so callers receive both in one int range.
     */
    public static final int ERROR_USER_CANCEL = -1;
    public static final int ERROR_PHONE_EMPTY = -2;
    public static final int ERROR_DATA_EMPTY = -3;

    public interface FacebookVerifyCallback {
        void onVerifySuccess(String phoneNumber);
        void onVerifyError(int errorCode, String errorMsg);
    }

    /**
     * Requests phone login with a token response; the outcome comes back to the caller's activity
     * result handling.
     */
    public static Intent getVerifyIntent(Context context) {
        Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        return intent;
    }

    public static void onActivityResult(Intent data, final FacebookVerifyCallback verifyCallback) {
        if (data == null) {
            if (verifyCallback != null) {
                verifyCallback.onVerifyError(ERROR_DATA_EMPTY, CallIndiaApplication.getContext().getString(R.string.fb_error_default));
            }
            return;
        }

        // The result is read under a literal key, and the lines below expect it to be present
        // whenever data is non-null.
        AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        Boolean loginOK = false;
        int errorCode = 0;
        String errorMsg = "";
        // An error is checked before cancellation, so an errored result is never reported as a
        // cancel.
        if (loginResult.getError() != null) {
            AccountKitError.Type errorType = loginResult.getError().getErrorType();
            errorCode = errorType.getCode();
            errorMsg = errorType.getMessage();
        } else if (loginResult.wasCancelled()) {
            errorCode = ERROR_USER_CANCEL;
        } else {
            loginOK = true;
        }
        // A cancel carries no message, so this gives it, and any error with empty text, the
        // default string.
        if (!loginOK && TextUtils.isEmpty(errorMsg)) {
            errorMsg = CallIndiaApplication.getResString(R.string.fb_error_default);
        }

        if (loginOK) {
            // The login result carries no phone number here, so it is fetched from the current
            // account; the callback therefore fires later, off this call.
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {

                @Override
                public void onSuccess(Account account) {

                    PhoneNumber phoneNumber = account.getPhoneNumber();

                    if (phoneNumber != null) {
                        // The SDK's string form of the number is passed on as is.
                        String strPhoneNumber = phoneNumber.toString();

                        if (verifyCallback != null) {
                            verifyCallback.onVerifySuccess(strPhoneNumber);
                        }

                    } else {
                        if (verifyCallback != null) {
                            verifyCallback.onVerifyError(ERROR_PHONE_EMPTY, CallIndiaApplication.getResString(R.string.fb_error_phone_empty));
                        }
                    }

                }

                @Override
                public void onError(AccountKitError accountKitError) {
                    if (verifyCallback != null) {
                        AccountKitError.Type errType = accountKitError.getErrorType();
                        String errStr = errType.getMessage();
                        // Same fallback as above, so every error reported carries non-empty text.
                        if (TextUtils.isEmpty(errStr)) {
                            errStr = CallIndiaApplication.getResString(R.string.fb_error_default);
                        }
                        verifyCallback.onVerifyError(errType.getCode(), errStr);
                    }
                }
            });
        } else {
            if (verifyCallback != null) {
                verifyCallback.onVerifyError(errorCode, errorMsg);
            }
        }

    }

}
