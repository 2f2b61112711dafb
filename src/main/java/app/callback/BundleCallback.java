package app.callback;

import android.os.Bundle;

import java.io.IOException;

import http.HttpResponse;
import http.Request;
import http.RequestCallback;

/**
 * Adapts RequestCallback to BundleListener, handing back the Bundle given at construction with
 * each success or failure.
 */
public class BundleCallback implements RequestCallback {
	protected Bundle bundle;
	protected BundleListener listener;
		
	public BundleCallback(Bundle bundle,BundleListener listener) {
		super();
		this.bundle = bundle;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Request request, HttpResponse response) {
		if(bundle != null){
			listener.onSuccess(bundle,response);
		}
	}

	@Override
	public void onFailure(Request request, IOException e) {
		if(listener != null){
			listener.onFailure(bundle,e);
		}
	}
	
}
