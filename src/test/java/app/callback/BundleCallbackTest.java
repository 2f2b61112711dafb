/*
 * Checks that a BundleCallback built with a null bundle still hands a successful HTTP response to
 * its listener's onSuccess. The response is built by hand with a loopback request, HTTP/1.1 and
 * code 200, and passed to onResponse with a null call.
 */
package app.callback;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class BundleCallbackTest {

    @Test
    public void successReachesTheListenerWithoutABundle() {
        List<Response> got = new ArrayList<>();
        BundleCallback callback = new BundleCallback(null, new BundleListener() {
            public void onSuccess(Bundle bundle, Response response) {
                got.add(response);
            }

            public void onFailure(Bundle bundle, IOException e) {
            }
        });
        Response ok = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        callback.onResponse(null, ok);
        // Exactly one success callback: the null bundle neither blocks delivery nor repeats it.
        assertEquals(1, got.size());
    }
}
