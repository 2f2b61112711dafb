/* Stand-in for Google User Messaging Platform (com.google.android.ump), not served here: consent is not required, so no form is ever shown. Only the members the app calls. */
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
