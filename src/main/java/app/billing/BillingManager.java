/*
 * Runs in-app purchases of one-time products through the Play Billing library. It takes its
 * product list from AccountManager and reports each failure through ErrorEventBuilder. resume
 * starts the chain: with no products it registers with AccountManager and requests them, the JSON
 * reply arrives in onResult with code 19, and connect then opens the BillingClient, fetches store
 * details and replays existing purchases. launchPurchaseFlow opens the store sheet, and completed
 * purchases reach onPurchasesUpdated and go with receipt and signature to
 * AccountManager.requestGooglePay. That reply returns through onResult with code 21, where the
 * token is consumed and the PurchaseListener is told.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.account.AccountManager;
import app.account.ResultCallback;

import net.whatscall.freecall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import event.ErrorEventBuilder;

/**
 * One shared instance from getInstance acts both as the AccountManager result callback and as the
 * BillingClient's purchase listener.
 */
public class BillingManager implements ResultCallback, PurchasesUpdatedListener {

    /**
     * Built on first use by connect and reused by every later connection attempt.
     */
    private BillingClient billingClient;
    /**
     * Read and written only inside synchronized methods, so swapping it never interleaves with a
     * notification.
     */
    private PurchaseListener listener;
    /**
     * ProductInfo entries parsed from the server reply, later narrowed by applyProductDetails to
     * those the store returned details for.
     */
    private List products;
    /**
     * Store ProductDetails keyed by product id; launchPurchaseFlow needs an entry here before it
     * can start a purchase.
     */
    private Map productDetails;
    private static BillingManager instance;
    private Context context;
    /**
     * Set by a successful setup callback and cleared on disconnect; it decides whether connect
     * starts a new connection or only re-queries details.
     */
    private boolean connected = false;
    /**
     * Starts at 1; resume treats 0 (details loaded) and 2 (loading) as nothing to do, and the
     * failure branches set 3 to 7 to mark the step that failed.
     */
    private int state = 1;
    /**
     * Set to a localized message only when launchPurchaseFlow finds no cached store details.
     */
    private String errorMessage = "";

    private BillingManager(Context context) {
        products = new ArrayList();
        productDetails = new HashMap();
        this.context = context;
    }

    private void connect() {
        if (billingClient == null) {
            // Pending purchases for one-time products are enabled on the builder before build, as
            // the library requires.
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
            connected = false;
        }
        if (!connected) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Code 0 is the library's OK; details and purchases are fetched only after
                    // setup succeeds, because both calls need a live connection.
                    if (billingResult.getResponseCode() == 0) {
                        connected = true;
                        queryProductDetails();
                        // Replays purchases the store already holds, flagged as not
                        // user-initiated.
                        queryPurchases();
                    } else {
                        state = 6;
                        new ErrorEventBuilder()
                            .setType(2)
                            .setCode(billingResult.getResponseCode())
                            .report();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only records the drop and reports it; nothing here reconnects, but clearing
                    // connected lets a later connect call start a new connection.
                    state = 5;
                    connected = false;
                    new ErrorEventBuilder().setType(2).setCode(-1).report();
                }
            });
        } else {
            // Already connected, so prices are refreshed without reconnecting.
            queryProductDetails();
        }
    }

    /**
     * Lazy singleton; the context from the first call is kept, and any context passed later is
     * ignored.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run and never creates the instance.
     */
    public static BillingManager peekInstance() {
        return instance;
    }

    /**
     * Does nothing with an empty product list; otherwise asks for details of every product as an
     * "inapp" item in a single request.
     */
    private void queryProductDetails() {
        if (products.size() == 0) return;
        List productList = new ArrayList();
        Iterator it = products.iterator();
        while (it.hasNext()) {
            ProductInfo product = (ProductInfo) it.next();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.productId)
                .setProductType("inapp")
                .build());
        }
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();
        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                if (billingResult.getResponseCode() == 0) {
                    List detailsList = result.getProductDetailsList();
                    applyProductDetails(detailsList);
                } else {
                    // A failed query leaves products and productDetails untouched.
                    state = 7;
                    new ErrorEventBuilder()
                        .setType(4)
                        .setCode(billingResult.getResponseCode())
                        .report();
                }
            }
        });
    }

    /**
     * Keeps, in server order, only the products the store returned details for, filling in their
     * prices and caching the details. Example: products [a, b, c] with details for a and c become
     * [a, c] with state 0; with no match at all the list stays as it was and state becomes 7.
     */
    private void applyProductDetails(List detailsList) {
        List validProducts = new ArrayList();
        int i = 0;
        while (i < products.size()) {
            ProductInfo product = (ProductInfo) products.get(i);
            Iterator it = detailsList.iterator();
            while (it.hasNext()) {
                ProductDetails details = (ProductDetails) it.next();
                if (details.getProductId().equals(product.productId)) {
                    // price is the store's formatted string; formattedPrice is that string passed
                    // through applyDiscount.
                    product.price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    product.formattedPrice = applyDiscount(product.price, product.discount);
                    validProducts.add(product);
                    productDetails.put(product.productId, details);
                    break;
                }
            }
            i++;
        }
        if (validProducts.size() > 0) {
            // Clearing empties the old list object itself, so a list got earlier from getProducts
            // becomes empty.
            products.clear();
            products = validProducts;
            state = 0;
        } else {
            state = 7;
            new ErrorEventBuilder()
                .setType(4)
                .setCode(-1)
                .report();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Only codes 19 (product list) and 21 (verification reply) are acted on, matching
        // canHandle.
        if (requestCode == 19) {
            // Product list response
            if (resultCode != 0) {
                state = 3;
                new ErrorEventBuilder()
                    .setType(1)
                    .setCode(resultCode)
                    .report();
            } else {
                // Parsed products are appended to whatever products already holds.
                String productsJson = data.getString("products");
                try {
                    JSONArray productsArray = new JSONArray(productsJson);
                    for (int i = 0; i < productsArray.length(); i++) {
                        boolean hot = false;
                        double discount = 1.0;
                        JSONObject productObj = productsArray.getJSONObject(i);
                        String productId = productObj.getString("product_id");
                        try {
                            // A missing or non-integer hot flag counts as false.
                            hot = productObj.getInt("hot") == 1;
                        } catch (JSONException e) {
                            hot = false;
                        }
                        try {
                            discount = productObj.getDouble("discount");
                            // Discount must lie in (0, 1]; a missing value, or one outside that
                            // range such as 0 or 1.5, stays 1.0, meaning no discount.
                            if (discount <= 0.0 || discount > 1.0) discount = 1.0;
                        } catch (JSONException e) {
                        }
                        // product_id and credits are required. A missing one throws out of the
                        // loop, keeping the products parsed so far while skipping connect and
                        // leaving state unchanged.
                        int credits = productObj.getInt("credits");
                        ProductInfo product = new ProductInfo();
                        product.productId = productId;
                        product.hot = hot;
                        product.discount = discount;
                        product.credits = credits;
                        products.add(product);
                    }
                    // Only a non-empty list goes on to connect; an empty one sets state 4.
                    if (products.size() > 0) {
                        connect();
                    } else {
                        state = 4;
                    }
                } catch (JSONException e) {
                }
            }
        } else if (requestCode == 21) {
            handlePurchaseResult(resultCode, data);
        }
    }

    @Override
    public boolean canHandle(int requestCode, int resultCode) {
        return requestCode == 19 || requestCode == 21;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                handlePurchase(purchase, true);
            }
        } else {
            if (purchases != null && purchases.size() > 0) {
                Purchase purchase = (Purchase) purchases.get(0);
            }
            notifyPurchaseResult(responseCode, true);
            new ErrorEventBuilder()
                .setType(5)
                .setCode(responseCode)
                .report();
        }
    }

    /**
     * Acts only on purchase state 1, the library's PURCHASED; other states are ignored. An already
     * acknowledged purchase is only consumed. Otherwise the receipt goes to AccountManager for
     * verification, and the reply returns to onResult with code 21.
     */
    protected void handlePurchase(Purchase purchase, boolean userAction) {
        String receipt = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String token = purchase.getPurchaseToken();
        // This local shadows the field: it holds the purchase state, not the manager's stage.
        int state = purchase.getPurchaseState();
        boolean acknowledged = purchase.isAcknowledged();
        if (state == 1) {
            if (acknowledged) {
                acknowledgePurchase(token);
            } else {
                List skus = purchase.getProducts();
                if (skus != null && skus.size() != 0) {
                    if (userAction) {
                        notifyProcessing();
                    }
                    // Only the first product id of the purchase is used for the price lookup.
                    String skuId = (String) skus.get(0);
                    ProductDetails details = (ProductDetails) productDetails.get(skuId);
                    // Price falls back to an empty string when no details are cached for this id.
                    String price = details == null ? "" : details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    AccountManager.getInstance().requestGooglePay(price, receipt, signature, token, userAction);
                }
            }
        }
    }

    /**
     * A new thread sleeps 3000 ms and then queries owned one-time purchases. Each one is handled
     * as non-user, so no processing notice is sent. An interrupted sleep is printed, and the query
     * still runs. A non-OK response drops the results.
     */
    protected void queryPurchases() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                            if (billingResult.getResponseCode() == 0) {
                                Iterator it = purchases.iterator();
                                while (it.hasNext()) {
                                    Purchase purchase = (Purchase) it.next();
                                    handlePurchase(purchase, false);
                                }
                            }
                        }
                    });
            }
        }).start();
    }

    /**
     * Returns -1 when the id is not in products, or when it has no cached details (which also sets
     * errorMessage). Otherwise it returns the launch response code, 0 meaning the sheet opened.
     * The purchase outcome arrives later through onPurchasesUpdated.
     */
    public int launchPurchaseFlow(Activity activity, String productId) {
        ProductInfo product = findProduct(productId);
        if (product == null) {
            return -1;
        }
        ProductDetails details = (ProductDetails) productDetails.get(productId);
        if (details == null) {
            errorMessage = context.getString(R.string.error_product_wrong);
            return -1;
        }
        List productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        return billingResult.getResponseCode();
    }

    /**
     * Divides the numeric part of the price by the discount, giving a larger pre-discount figure.
     * Example: "$4.99" with 0.5 finds the first digit at index 1, splits "$" from "4.99", and
     * returns "$9.98".
     */
    protected String applyDiscount(String price, double discount) {
        // A discount of 1.0 or more returns the price as is.
        if (discount >= 1.0) {
            return price;
        }
        int start = 0;
        for (int i = 0; i < price.length(); i++) {
            if (price.charAt(i) >= '0' && price.charAt(i) <= '9') {
                start = i;
                break;
            }
        }
        // start stays 0 when the price begins with a digit or has no digit, so such strings come
        // back unchanged. The same holds for any value parseDouble rejects, such as "1,299.00".
        if (start != 0) {
            String currency = price.substring(0, start);
            try {
                String value = price.substring(start);
                String discountedAmount = new DecimalFormat("##0.00").format(Double.parseDouble(value) / discount);
                price = currency + discountedAmount;
            } catch (NumberFormatException e) {
            }
        }
        return price;
    }

    protected synchronized void notifyProcessing() {
        if (listener != null) {
            listener.onPurchaseProcessing();
        }
    }

    protected synchronized void notifyPurchaseResult(int resultCode, boolean userAction) {
        if (listener != null) {
            listener.onPurchaseResult(resultCode, userAction);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Linear search by exact id; returns null when the id is absent.
     */
    protected ProductInfo findProduct(String productId) {
        Iterator it = products.iterator();
        while (it.hasNext()) {
            ProductInfo product = (ProductInfo) it.next();
            if (product.productId.equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Returns the field's list itself, not a copy.
     */
    public List getProducts() {
        return products;
    }

    public void resume() {
        // Returns at once while loading (2) or loaded (0). Otherwise it marks loading and restarts
        // from the first missing piece: the server product list, or store details via connect.
        if (state == 2 || state == 0) {
            return;
        }
        state = 2;
        if (products.size() == 0) {
            // Registered as a ResultCallback before the request is sent, so the product reply can
            // reach onResult.
            AccountManager.getInstance().addListener(this);
            AccountManager.getInstance().requestGoogleProducts();
            return;
        }
        if (productDetails.size() == 0) {
            connect();
        }
    }

    protected void handlePurchaseResult(int resultCode, Bundle data) {
        // Reply to requestGooglePay; from_user is passed on to tell the listener whether the user
        // started the purchase.
        boolean fromUser = data.getBoolean("from_user");
        String purchaseToken = data.getString("purchase_token");
        if (resultCode == 0) {
            acknowledgePurchase(purchaseToken);
            notifyPurchaseResult(0, fromUser);
            new ErrorEventBuilder()
                .setType(6)
                .setCode(0)
                .report();
        } else {
            // On failure the listener always gets -1001, while the event report keeps the server's
            // own code.
            notifyPurchaseResult(-1001, fromUser);
            new ErrorEventBuilder()
                .setType(6)
                .setCode(resultCode)
                .report();
        }
    }

    public synchronized void setListener(PurchaseListener newListener) {
        listener = newListener;
    }

    /**
     * Uses consumeAsync, so the purchase is consumed and the same one-time product can be bought
     * again; the consume response is ignored.
     */
    protected void acknowledgePurchase(String purchaseToken) {
        ConsumeParams acknowledgeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
        billingClient.consumeAsync(acknowledgeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String result) {
            }
        });
    }

    /**
     * onPurchaseProcessing fires before verification of a user purchase; onPurchaseResult carries
     * a BillingClient code or the 0/-1001 verification outcome.
     */
    public interface PurchaseListener {
        void onPurchaseProcessing();
        void onPurchaseResult(int resultCode, boolean userAction);
    }
}
