/* Stand-in for Google Play Billing (com.android.billingclient:billing), which can only talk to the Play Store app: only the members the app calls. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store returns it: its JSON receipt and the store's signature of it. */
public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            o = new JSONObject();
        }
        this.parsed = o;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return parsed.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(parsed.optString("productId"));
        return products;
    }
}
