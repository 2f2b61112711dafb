/* Stand-in for Google Play Billing (com.android.billingclient:billing), which can only talk to the Play Store app: only the members the app calls. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
