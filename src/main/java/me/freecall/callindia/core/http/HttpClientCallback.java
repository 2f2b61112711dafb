/*
 * Receives the outcome of an HTTP request together with the Bundle the caller attached to it.
 */
package me.freecall.callindia.core.http;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Response;

public interface HttpClientCallback {

	public void onFailure(Bundle bundle, IOException e);
	public void onResponse(Bundle bundle, Response response);
}
