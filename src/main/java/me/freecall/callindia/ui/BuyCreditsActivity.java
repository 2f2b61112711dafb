/*
 * Credit-purchase screen that lists billing products in a two-column grid and runs a purchase in
 * stages. First it checks for an email, with an optional login detour, then it runs a purchase
 * check through AccountManager, then the billing flow through BillingManager. Results from both
 * managers arrive through listener callbacks that only post numbered messages to a Handler, and
 * the Handler's handleMessage makes the dialog, toast and view changes. pendingProductId holds the
 * chosen product across the login detour and the check. onDestroy unregisters both listeners and
 * drops queued messages.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CreditsAdapter;

import app.account.AccountManager;
import app.account.ResultCallback;

import app.account2.AlertUtils;
import app.account2.LoadingDialogs;

import app.billing.BillingManager;
import app.billing.ProductInfo;

import event.ErrorEventBuilder;

import net.whatscall.freecall.R;

public class BuyCreditsActivity extends AppCompatActivity
        implements CreditsAdapter.BuyClickListener, ResultCallback, BillingManager.PurchaseListener{
    private TextView creditText;
    private RecyclerView productList;
    private CreditsAdapter productAdapter;
    private Dialog loadingDialog;
    /**
     * purchaseDialog covers the purchase check; progressDialog covers billing processing and is
     * created at most once until a notifying result clears it.
     */
    private Dialog purchaseDialog = null;
    private Dialog progressDialog = null;
    private Handler handler;
    /**
     * Copied from the purchase-check result before message 2 is posted, so handleMessage reads the
     * values from the latest check.
     */
    private int errorCode = 0;
    private String errorReason = "";
    private String pendingProductId = "";

    /**
     * Packs the result into message 4 (arg1 = code, arg2 = 1 when notifying) so
     * handlePurchaseResult runs on the Handler's thread.
     */
    @Override
    public void onPurchaseResult(final int code, boolean isNotify) {
        Message msg = Message.obtain(handler, 4);
        msg.arg1 = code;
        msg.arg2 = (isNotify == true) ? 1 : 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle params) {
        // A resultCode of 0 hands the code and reason from params to message 2; any other
        // resultCode shows the network-error toast through message 3 and reports an error event of
        // type 3 with that resultCode.
        if(requestCode == 20){
            if(resultCode == 0){
                errorCode = params.getInt("code");
                errorReason = params.getString("reason");
                handler.sendEmptyMessage(2);
            } else {
                // handle error
                handler.sendEmptyMessage(3);
                ErrorEventBuilder eventbuilder = new ErrorEventBuilder();
                eventbuilder.setType(3).setCode(resultCode).report();
            }
        }
    }

    @Override
    public void onPurchaseProcessing() {
        handler.sendEmptyMessage(5);
    }

    @Override
    public boolean canHandle(int requestCode, int callerTag) {
        // Filters AccountManager callbacks so onResult only gets request 20.
        return requestCode == 20;
    }

    protected void startPurchaseFlow() {
        // A nonzero return means the flow did not start: -1 maps to the wrong-product message, 7
        // to already-owned, and any other code to the generic service-error message.
        int errorCode = BillingManager.peekInstance().launchPurchaseFlow(this, pendingProductId);
        String errorString = "";
        if (errorCode != 0) {
            if(errorCode == -1){
                errorString = getString(R.string.error_product_wrong);
            }else if(errorCode == 7) {
                errorString = getString(R.string.error_item_already_owned);

            }else {
                errorString = getString(R.string.error_google_service_except);
            }
        }

        if(errorCode != 0) {
            Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
        }
    }

    protected void showLoadingDialog() {
        // Prevents a second progress dialog from stacking when processing is signalled more than
        // once.
        if(progressDialog == null) {
            progressDialog = LoadingDialogs.showLoading(this);
        }
    }

    @Override
    public void onBuyClick(int position, ProductInfo product) {
        pendingProductId = product.productId;
        String email = AccountManager.getInstance().getEmail();
        // Buying needs an account email; without one, the product id stays pending and
        // onActivityResult picks the purchase up after login.
        if(email == null || email.length() == 0){
            showRegisterPrompt();
        }else{
            AccountManager.getInstance().requestPurchaseCheck(pendingProductId);
            purchaseDialog = LoadingDialogs.showLoading(this);
        }
    }

    protected void handlePurchaseResult(int responseCode, boolean isNotify){
        // Code 0 refreshes the balance even when silent; codes 7 and -1001 have their own
        // messages, and any other code is formatted into the purchase-failed text, so code 3
        // appears as that number inside it.
        if(responseCode == 0 ){
            updateCreditText();
            if(isNotify) {
                AlertUtils.showMessage(BuyCreditsActivity.this, getString(R.string.purchase_success));
            }
        }else if(responseCode == 7){
            if(isNotify) {
                AlertUtils.showMessage(BuyCreditsActivity.this, getString(R.string.error_item_already_owned));
            }
        }else if(responseCode == -1001){
            if(isNotify) {
                AlertUtils.showMessage(BuyCreditsActivity.this, getString(R.string.error_purchase_add_credits_failed));
            }

        }else{
            if(isNotify) {
                String reason = String.format(getString(R.string.purchase_failed), responseCode);
                Toast.makeText(BuyCreditsActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        }

        // The progress dialog closes only on a notifying result, so a silent result leaves it
        // open.
        if(isNotify) {
            if (progressDialog != null) {
                LoadingDialogs.dismissDialog(progressDialog);
                progressDialog = null;
            }
        }
    }
    protected void showRegisterPrompt(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.buy_credits_need_email));
        builder.setPositiveButton(getString(R.string.yes_register_by_email),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // LoginActivity is started with request code 1, which onActivityResult matches.
                intent.putExtra("type", 2);
                intent.putExtra("link", false);
                intent.setClass(BuyCreditsActivity.this, LoginActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        builder.create().show();
    }

    protected void showNetworkError(){
        // State 6 gets the billing-unavailable message; every other failure state is shown as a
        // network error.
        int billingState = BillingManager.peekInstance().getState();
        LoadingDialogs.dismissDialog(loadingDialog);
        loadingDialog = null;
        if(billingState == 6){
            Toast.makeText(this, getString(R.string.error_google_billing_unavailable), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    protected void updateCreditText(){
        String text = String.format(getString(R.string.my_credit_text), AccountManager.getInstance().getBalance());
        creditText.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from login continues the purchase only if an email is now set; otherwise the
        // screen stays idle.
        if(requestCode == 1){
            String email = AccountManager.getInstance().getEmail();
            if(email != null && email.length() > 0){
                // signed in here
                // enter the user order flow for buying credits
                AccountManager.getInstance().requestPurchaseCheck(pendingProductId);
                purchaseDialog = LoadingDialogs.showLoading(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_credits);
        if (savedInstanceState != null) {
            //invalidated, never recreate from saveInstanceState
            finish();
            return;
        }

        // buy credits
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        creditText = (TextView)findViewById(R.id.text_my_credit);
        updateCreditText();
        productList = (RecyclerView) findViewById(R.id.product_list);
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        productList.setLayoutManager(gridManager);
        productAdapter = new CreditsAdapter();
        productAdapter.setOnBuyClickListener(this);
        productList.setAdapter(productAdapter);
        // 注册accountmanager listener
        AccountManager.getInstance().addListener(this);
        // 注册BillingManager listener
        BillingManager.peekInstance().setListener(this);
        // Created in onCreate on the main thread, so the no-argument constructor binds it to the
        // main looper, and all UI work below runs there.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    int billingState = BillingManager.peekInstance().getState();
                    // Message 1 polls billing once per second while the state stays 2; state 0
                    // shows the products, and any other state ends polling with an error toast.
                    if(billingState == 2){
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else if(billingState == 0) {
                        // init success
                        productAdapter.loadProducts();
                        LoadingDialogs.dismissDialog(loadingDialog);
                        loadingDialog = null;
                        productList.setVisibility(View.VISIBLE);

                    }else{
                        showNetworkError();
                    }
                }else if(msg.what == 2) {
                    LoadingDialogs.dismissDialog(purchaseDialog);
                    purchaseDialog = null;
                    // An errorCode of 0 from the purchase check lets the billing flow start;
                    // otherwise the reason, or the network message when the reason is empty, is
                    // shown and reported.
                    if(errorCode == 0) {
                        startPurchaseFlow();
                    }else{
                        if(errorReason != null && errorReason.length() > 0){
                            Toast.makeText(BuyCreditsActivity.this, errorReason, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(BuyCreditsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }

                        ErrorEventBuilder eventBuilder = new ErrorEventBuilder();
                        eventBuilder.setType(3).setCode(errorCode).setReason(errorReason).report();
                    }

                }else if(msg.what == 3){
                    LoadingDialogs.dismissDialog(purchaseDialog);
                    purchaseDialog = null;
                    Toast.makeText(BuyCreditsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }else if(msg.what == 4) {
                    // handle purchase response
                    int responseCode = msg.arg1;
                    // arg2 carries the notify flag that onPurchaseResult encoded as 0 or 1.
                    boolean isNotify = msg.arg2 == 0 ? false : true;
                    handlePurchaseResult(responseCode, isNotify);
                }else if(msg.what == 5){
                    // show loading dialog
                    showLoadingDialog();
                }
            }
        };

        // State 0 loads products at once. State 2 (a load already running) only polls; any other
        // state resumes billing first. Either way the poll closes the loading dialog.
        int billingState = BillingManager.peekInstance().getState();
        if(billingState == 0){
            // this activity init first, and already init billing manager
            productAdapter.loadProducts();
        } else {
            productList.setVisibility(View.INVISIBLE);
            if (billingState != 2) {
                // billing manager has failed init
                BillingManager.peekInstance().resume();
            }
            handler.sendEmptyMessageDelayed(1, 1000);
            loadingDialog = LoadingDialogs.showLoading(this);
        }

        ErrorEventBuilder ebuilder = new ErrorEventBuilder();
        // Reports an event of type 7 with code 0 on each fresh creation of this screen, after the
        // billing-state branch.
        ebuilder.setType(7).setCode(0).report();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops new callbacks; clearing the handler's queue then drops pending
        // polls and results, so none of them reach the views after destruction.
        BillingManager.peekInstance().setListener(null);
        AccountManager.getInstance().removeListener(this);
        LoadingDialogs.dismissDialog(loadingDialog);
        loadingDialog = null;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
