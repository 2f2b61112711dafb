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
    void onResult(int event, int result, Bundle data);

    /**
     * Checks if this handler want to handle the result with the specified
     * event and the caller tag of its request.
     */
    boolean canHandle(int event, int callerTag);

}
