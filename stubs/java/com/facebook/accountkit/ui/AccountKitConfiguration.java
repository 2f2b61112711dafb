/* Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a sign-in service that was shut down: only the members app.account.AccountKitLogin calls. */
package com.facebook.accountkit.ui;

import java.io.Serializable;

/**
 * Holds only the login type and response type given to its builder; each build() call makes a new
 * object from them.
 */
public class AccountKitConfiguration implements Serializable {
    public final LoginType loginType;
    public final AccountKitActivity.ResponseType responseType;

    AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        this.loginType = loginType;
        this.responseType = responseType;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType);
        }
    }
}
