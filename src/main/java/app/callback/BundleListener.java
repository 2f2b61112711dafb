/*
 * Callback pair that returns an HTTP outcome along with the caller's original Bundle.
 */
package app.callback;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Response;

public interface BundleListener {
	void onSuccess(Bundle bundle,Response response);
	void onFailure(Bundle bundle,IOException e);
}
