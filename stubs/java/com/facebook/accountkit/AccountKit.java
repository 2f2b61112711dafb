/* Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a sign-in service that was shut down: only the members app.account.AccountKitLogin calls. */
package com.facebook.accountkit;

public final class AccountKit {
    /** There is no Account Kit session to read, so the callback always gets an error. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        callback.onError(new AccountKitError(AccountKitError.Type.INTERNAL_ERROR));
    }
}
