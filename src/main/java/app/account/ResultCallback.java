package app.account;

import android.os.Bundle;

/**
 * Specifies the method for result callback.
 *
 */
public interface ResultCallback {
    /**
     * Processes the result.
     */
    void onResult(int requestCode, int resultCode, Bundle data);

    /**
     * Checks if this handler want to handle the result with the specified
     * request and result code.
     */
    boolean canHandle(int requestCode, int resultCode);

}
