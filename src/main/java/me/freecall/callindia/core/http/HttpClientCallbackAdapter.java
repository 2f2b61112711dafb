/*
 * Bridges an OkHttp Callback to HttpClientCallback and passes along, with each event, the Bundle
 * given at construction. With a null callback, both failure and response events are dropped.
 */
package me.freecall.callindia.core.http;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpClientCallbackAdapter implements Callback {
	protected Bundle mBundle;
	protected HttpClientCallback mCallback;
	public HttpClientCallbackAdapter(Bundle bundle, HttpClientCallback callback)
	{
		mBundle = bundle;
		mCallback = callback;
	}
	@Override
	public void onFailure(Call call, IOException e) {
		if(mCallback != null)
		{
			mCallback.onFailure(mBundle, e);
		}
	}

	@Override
	public void onResponse(Call call, Response response) {
		if(mCallback != null)
		{
			mCallback.onResponse(mBundle, response);
		}
	}

}
