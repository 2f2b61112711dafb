/* Stand-in for the app's native request codec (libbasecore, not available): the request and reply
   bodies pass through unchanged as UTF-8 JSON, which is what the backend stand-in speaks. */
package me.freecall.callindia.core;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class BaseCoreJni {
    /** Encodes a request body; the variant and timestamp would key the native cipher. */
    public static byte[] ged2(int variant, byte[] json, byte[] timestamp) {
        return json;
    }

    /** Decodes a reply body; the Authorization header value would key the native cipher. */
    public static String gdd2j(Context context, byte[] body, byte[] authHeader) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
