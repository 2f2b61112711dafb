/* Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a sign-in service that was shut down: only the members app.account.AccountKitLogin calls. */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.os.Bundle;

/** The service is gone: the screen closes at once with no result, as a cancelled sign-in does. */
public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
