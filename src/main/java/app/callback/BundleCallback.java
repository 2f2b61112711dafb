package app.callback;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Adapts OkHttp's Callback to BundleListener, handing back the Bundle given at construction with
 * each success or failure.
 */
public class BundleCallback implements Callback {
	protected Bundle bundle;
	protected BundleListener listener;
		
	public BundleCallback(Bundle bundle,BundleListener listener) {
		super();
		this.bundle = bundle;
		this.listener = listener;
	}

	@Override
	public void onResponse(Call call, Response response) {
		if(listener != null){
			listener.onSuccess(bundle,response);
		}
	}

	@Override
	public void onFailure(Call call, IOException e) {
		if(listener != null){
			listener.onFailure(bundle,e);
		}
	}
	
}
