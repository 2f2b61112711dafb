/*
 * Callback for account requests, keyed by an integer tag and error code.
 */
package me.freecall.callindia.core;

import android.os.Bundle;

public interface IAccountRequestCallback {
    boolean isNeedCallback(int tag, int errCode);

    void onResponse(int tag, int errCode, Bundle results);
}
