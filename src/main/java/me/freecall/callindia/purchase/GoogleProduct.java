/*
 * Lists purchasable credit packs and runs in-app purchases through the Play Billing library, with
 * a server confirming each payment. prepare() asks AccountManager for product entries, onResponse
 * parses them into ProductItems, connectGoogleBilling opens the billing client, and
 * queryProductDetail plus setSkuDetails keep only items the store knows, ending in
 * PREPARE_SUCCESS. Each failing step stores its own PREPARE_ code in mPrepareResult and sends a
 * PurchaseReport. Purchases from onPurchasesUpdated or from the delayed history query go through
 * acknowledgeByServer to AccountManager.doGooglePay, whose reply comes back through onResponse to
 * processGooglePay, which consumes the token and notifies the listener.
 */
package me.freecall.callindia.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.freecall.callindia.R;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.IAccountRequestCallback;
import me.freecall.callindia.report.PurchaseReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProduct implements IAccountRequestCallback, PurchasesUpdatedListener{
    private static final String LOGTAG = "billing";

    public static final int PREPARE_NOT_START = 1;
    public static final int PREPARE_DOING = 2;
    public static final int PREPARE_SUCCESS = 0;
    public static final int PREPARE_QUERY_PID_FAILED = 3;
    public static final int PREPARE_PID_EMPTY = 4;
    public static final int PREPARE_DISCONNECTED = 5;
    public static final int PREPARE_CONNECT_RETURN_ERROR = 6;
    public static final int PREPARE_SKUDETAIL_ERROR = 7;
    /*
     * the error code when pay to server failed
     */
    public static final int ERROR_V2_PAY_SERVER_FAILED = -1001;

    /**
     * Starts at PREPARE_NOT_START; prepare() returns early only for DOING or SUCCESS, so after a
     * failure code a later prepare() call starts work again.
     */
    private int mPrepareResult = PREPARE_NOT_START;
    private boolean mBillingConnected = false;
    private BillingClient mBillingClient;
    private Context mContext;
    /**
     * Filled by onResponse, then replaced by the filtered list in setSkuDetails; getProductList
     * hands out this same list object.
     */
    private List<ProductItem> mProductItemList = new ArrayList<ProductItem>();
    // product-id -> SkuDetails
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();
    private String mPurchaseErrorMsg = "";;

    private PurchaseProductListener mPurchaseListener;

    public interface PurchaseProductListener {
        /*
         * notify the purchase flow has come to an end
         */
        void onPurchaseEnd(int resultCode, boolean fromUser);
        /*
         * notify that call pay func started
         */
        void onCallPayStart();
    }

    private static GoogleProduct sInstance;

    /**
     * Only the first call builds the instance, so later calls get the same object and their
     * context is not stored; getInstance returns null until this has run.
     */
    public static GoogleProduct createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleProduct(context);
        }
        return sInstance;
    }

    public static GoogleProduct getInstance() {
        return sInstance;
    }

    private GoogleProduct(Context context) {
        mContext = context;
    }

    public synchronized void setPurchaseListener(PurchaseProductListener listener) {
        mPurchaseListener = listener;
    }

    /**
     * Synchronized with setPurchaseListener so a listener swap cannot happen during a callback;
     * with no listener set the event is dropped.
     */
    protected synchronized void callPurchaseEndListener(int resultCode, boolean fromUser) {
        if (mPurchaseListener != null) {
            mPurchaseListener.onPurchaseEnd(resultCode, fromUser);
        }
    }

    protected synchronized void callPayStartListener() {
        if (mPurchaseListener != null) {
            mPurchaseListener.onCallPayStart();
        }
    }

    /**
     * With no products yet, it registers as an AccountManager listener and requests them, and the
     * flow continues in onResponse; with products but no SkuDetails, it goes straight to the
     * billing connection.
     */
    public void prepare() {
        if (mPrepareResult == PREPARE_DOING
                || mPrepareResult == PREPARE_SUCCESS) {
            return;
        }

        mPrepareResult = PREPARE_DOING;
        if (mProductItemList.size() == 0) {
            AccountManager.getInstance().addListener(this);
            // query product-ids
            AccountManager.getInstance().doQueryGoogleProduct();
        }
        else if (mSkuDetailsMap.size() == 0) {
            // query SkuDetails
            connectGoogleBilling();
        }
    }

    public List<ProductItem> getProductList() {
        return mProductItemList;
    }

    public int getPrepareResult() {
        return mPrepareResult;
    }


    /*
     * end user buy product
     * @return the launchBillingFlow() response code, -1 if the product is unknown
     */
    public int buyProduct(Activity activity, String productId) {
        if (getProductItem(productId) == null) {
            // not exist
            return -1;
        }

        SkuDetails skuDetails = mSkuDetailsMap.get(productId);
        if (skuDetails == null) {
            mPurchaseErrorMsg = mContext.getString(R.string.error_product_wrong);
            return -1;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
        return result.getResponseCode();
    }


    /**
     * Accepts every reqId for these two request types, so both success and failure replies reach
     * onResponse.
     */
    @Override
    public boolean isNeedCallback(int reqType, int reqId) {
        // 19: query product, 21: google pay
        if (reqType == 19) {
            return true;
        }
        else if (reqType == 21) {
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(int reqType, int reqId, Bundle bundle) {
        if (reqType == 19) {
            // A reqId of 0 means the request succeeded; any other value is treated as the error
            // and sent as the report result.
            if (reqId == 0) {
                try {
                    // Expects a JSON array of objects with required product_id and credits, plus
                    // optional hot and discount. Example:
                    // {"product_id":"p1","credits":500,"discount":0.8} gives isHot false and
                    // discount 0.8. A missing required field throws to the outer catch, which
                    // keeps items already added and leaves mPrepareResult unchanged.
                    String products = bundle.getString("products");
                    JSONArray jsonArray = new JSONArray(products);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String pid = obj.getString("product_id");
                        boolean hot;
                        try {
                            hot = obj.getInt("hot") == 1;
                        }
                        catch (JSONException e) {
                            hot = false;
                        }
                        double discount = 1;
                        try {
                            discount = obj.getDouble("discount");
                            // Only discounts in (0, 1] are kept; for example 1.5 or 0 become 1,
                            // meaning no discount.
                            if (discount <= 0 || discount > 1) {
                                discount = 1.0f;
                            }
                        }
                        catch (JSONException e) {
                        }
                        int credits = obj.getInt("credits");

                        ProductItem item = new ProductItem();
                        item.productID = pid;
                        item.isHot = hot;
                        item.discount = discount;
                        item.credits = credits;

                        mProductItemList.add(item);
                    }

                    // An empty array sets PREPARE_PID_EMPTY and no billing connection is made.
                    if (mProductItemList.size() > 0) {
                        connectGoogleBilling();
                    } else {
                        mPrepareResult = PREPARE_PID_EMPTY;
                    }

                } catch (JSONException e) {}
            }
            else {
                // query product-id failed
                mPrepareResult = PREPARE_QUERY_PID_FAILED;
                new PurchaseReport()
                        .setAction(1)
                        .setResult(reqId)
                        .report();
            }

        }
        else if (reqType == 21) {
            processGooglePay(reqId, bundle);
        }
    }

    /**
     * The bundle carries from_user and purchase_token, which acknowledgeByServer passed to
     * doGooglePay.
     */
    protected void processGooglePay(int reqId, Bundle bundle) {
        boolean fromUser = bundle.getBoolean("from_user");
        String purchaseToken = bundle.getString("purchase_token");
        if (reqId == 0) {
            // Consuming the token after the server accepted it lets the same consumable product be
            // bought again.
            retryConsumeByClient(purchaseToken);

            callPurchaseEndListener(BillingClient.BillingResponseCode.OK, fromUser);

            // report
            new PurchaseReport()
                    .setAction(6)
                    .setResult(0)
                    .report();
        }
        else {
            // On failure, the token is not consumed, so the purchase stays owned and is found
            // again by the history query after a later connection.
            callPurchaseEndListener(ERROR_V2_PAY_SERVER_FAILED, fromUser);

            new PurchaseReport()
                    .setAction(6)
                    .setResult(reqId)
                    .report();
        }
    }

    /**
     * The client is built once, with this object as the PurchasesUpdatedListener. The library
     * requires enablePendingPurchases before build.
     */
    private void connectGoogleBilling() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient
                    .newBuilder(mContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            mBillingConnected = false;
        }

        // When already connected only the detail query is rerun; otherwise startConnection is
        // called, and its result arrives in the listener below.
        if (!mBillingConnected) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On a successful setup both the product detail query and the scan of
                    // already-owned purchases start, independently of each other.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mBillingConnected = true;
                        // do query detail
                        queryProductDetail();

                        // process history purchase
                        asyncProcessHistoryPurchase();
                    }
                    else {
                        mPrepareResult = PREPARE_CONNECT_RETURN_ERROR;
                        new PurchaseReport()
                                .setAction(2)
                                .setResult(billingResult.getResponseCode())
                                .report();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // mark as disconnected, the next prepare() connects again
                    mPrepareResult = PREPARE_DISCONNECTED;
                    // Clearing the flag makes the next connectGoogleBilling call startConnection
                    // again on the same client.
                    mBillingConnected = false;

                    new PurchaseReport()
                            .setAction(2)
                            .setResult(-1)
                            .report();
                }
            });
        }
        else {
            // already connected
            queryProductDetail();
        }
    }

    /**
     * Sends every current product id as an INAPP query; the answer arrives asynchronously in the
     * listener.
     */
    private void queryProductDetail() {
        if (mProductItemList.size() == 0) {
            return;
        }

        List<String> productList = new ArrayList<String>();
        for (ProductItem item : mProductItemList) {
            productList.add(item.productID);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            setSkuDetails(list);
                        }
                        else {
                            mPrepareResult = PREPARE_SKUDETAIL_ERROR;

                            new PurchaseReport()
                                    .setAction(4)
                                    .setResult(billingResult.getResponseCode())
                                    .report();
                        }
                    }
                });
    }

    /**
     * Keeps the order of mProductItemList, not of skuList, and drops items without a match.
     * Example: items [a, b, c] and details for c and a give [a, c], with a and c added to
     * mSkuDetailsMap.
     */
    private void setSkuDetails(List<SkuDetails> skuList) {
        // remove no-details product-id
        List<ProductItem> validList = new ArrayList<ProductItem>();
        for (int i = 0; i < mProductItemList.size(); ++i) {
            ProductItem item = mProductItemList.get(i);
            for (SkuDetails detail : skuList) {
                if (detail.getSku().equals(item.productID)) {
                    item.price = detail.getPrice();

                    // price holds the store's formatted string, so the undiscounted price is
                    // derived from that text.
                    item.oriPrice = calcOriginalPrice(item.price, item.discount);

                    validList.add(item);
                    mSkuDetailsMap.put(item.productID, detail);

                    break;
                }
            }
        }

        if (validList.size() > 0) {
            // The old list object is emptied before the swap, so a caller still holding the list
            // from getProductList sees it as empty.
            mProductItemList.clear();
            mProductItemList = validList;
            mPrepareResult = PREPARE_SUCCESS;
        }
        else {
            // error, no product-id match
            mPrepareResult = PREPARE_SKUDETAIL_ERROR;

            new PurchaseReport()
                    .setAction(4)
                    .setResult(-1)// no-match
                    .report();
        }
    }


    /*
     * Purchase updates callback
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledgeByServer(purchase, true);
            }
        }
        else {
            if (purchases != null && purchases.size() > 0) {
                Purchase purchase = purchases.get(0);
            }
            // Any other code, for example a user cancel, or a null list ends the flow at once with
            // the billing response code.
            callPurchaseEndListener(responseCode, true);

            new PurchaseReport()
                    .setAction(5)
                    .setResult(responseCode)
                    .report();
        }
    }

    /*
     * calc price / discount
     */
    protected String calcOriginalPrice(String price, double discount) {
        // does not have discount
        if (discount >= 1.0f) {
            return price;
        }

        // find the first digit, the part before it is the currency prefix
        int i = 0;
        // Stops at the first digit; if there is no digit, i ends at the length, the empty number
        // fails to parse and the price comes back unchanged.
        for (; i < price.length(); i++) {
            if ((price.charAt(i) >= '0') && (price.charAt(i) <= '9')) {
                break;
            }
        }

        // A price that starts with a digit, such as one with the currency sign after the number,
        // is returned as is.
        if (i == 0) {
            return price;
        }

        String head = price.substring(0, i);
        String numStr = price.substring(i);
        try {
            // Text that Double.parseDouble rejects, such as "1,299.00" with a grouping comma,
            // leaves the price unchanged through the catch.
            double num = Double.parseDouble(numStr);
            num = num / discount;
            // DecimalFormat uses the default locale, so the decimal separator in the result can
            // differ from the store's string.
            DecimalFormat format = new DecimalFormat("##0.00");
            numStr = format.format(num);

            price = head + numStr;
        }
        catch (NumberFormatException e) {}

        return price;
    }

    /**
     * Linear search returning the first item with an equal id, or null when none matches.
     */
    protected ProductItem getProductItem(String productId) {
        ProductItem ret = null;
        for (ProductItem item : mProductItemList) {
            if (item.productID.equals(productId)) {
                ret = item;
                break;
            }
        }
        return ret;
    }


    /**
     * Runs on its own thread because queryPurchases blocks. It waits three seconds, then resends
     * each owned INAPP purchase to the server as not user-started, so onCallPayStart is skipped
     * but onPurchaseEnd still fires with fromUser false.
     */
    protected void asyncProcessHistoryPurchase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Purchase.PurchasesResult purchasesResult =
                        mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                BillingResult billingResult = purchasesResult.getBillingResult();
                List<Purchase> purchases = purchasesResult.getPurchasesList();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Process the result.
                    for(Purchase purchase : purchases) {
                        acknowledgeByServer(purchase, false);
                    }
                }// end BillingResponseCode.OK
            }// end run
        }).start();
    }

    /**
     * Hands the purchase JSON, signature, token and displayed price to the server call; the reply
     * comes back to onResponse as request type 21.
     */
    protected void acknowledgeByServer(Purchase purchase, boolean fromUser) {
        String sign = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String token = purchase.getPurchaseToken();

        String productId = purchase.getSku();
        purchase.getPurchaseState();
        purchase.isAcknowledged();

        if (fromUser) {
            callPayStartListener();
        }

        // 发到服务器验证
        SkuDetails skuDetails = mSkuDetailsMap.get(productId);
        // The price stays empty when no SkuDetails is stored for the purchased sku.
        String priceStr = "";
        if (skuDetails == null) {
        }
        else {
            priceStr = skuDetails.getPrice();
        }
        AccountManager.getInstance().doGooglePay(priceStr, sign, signature, token, fromUser);
    }

    /*
     * retry to consume by client
     * when use server to acknowledge, some exception happen may make that google pay did not processed
     */
    protected void retryConsumeByClient(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        });
    }
}
