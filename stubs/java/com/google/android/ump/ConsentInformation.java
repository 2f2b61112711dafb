/* Stand-in for Google User Messaging Platform (com.google.android.ump), not served here: consent is not required, so no form is ever shown. Only the members the app calls. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // This succeeds at once and synchronously, and ignores the parameters.
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
