/* Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a sign-in service that was shut down: only the members app.account.AccountKitLogin calls. */
package com.facebook.accountkit;

public interface PhoneNumber {
    /** The number with its country code, such as "+919812345678". */
    String toString();
}
