package app.callback;

import android.os.Bundle;

import java.io.IOException;

import http.HttpResponse;

/**
 * Receives an HTTP result together with the Bundle that was given to BundleCallback.
 */
public interface BundleListener {
	void onSuccess(Bundle bundle,HttpResponse response);
	void onFailure(Bundle bundle,IOException e);
}
