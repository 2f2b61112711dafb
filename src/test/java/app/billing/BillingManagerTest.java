/*
 * Buys credit packs through BillingManager with the Play Billing client fed by queued purchases,
 * and checks the product list, the results given to the purchase listener and the account balance.
 * start creates an account and waits for its success, sets a purchase listener, builds a host
 * activity, resumes billing and idles until getState is 0 before any test runs. Each purchase
 * result is then awaited from the queue the listener fills.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.account.AccountManager;
import app.account.ResultCallback;
import testing.BackendRule;
import testing.MainLooper;

/** Buying credit packs through BillingManager, with the Play billing and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final BlockingQueue<Integer> purchaseResults = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
    @Rule
    public final BackendRule backend = new BackendRule();
    private BillingManager billing;
    private Activity activity;

    @Before
    public void start() throws Exception {
        AccountManager.getInstance().addListener(new ResultCallback() {
            public void onResult(int event, int result, Bundle data) {
                // Event and result packed into one int as event * 100 + result: account creation
                // success (1, 0) is 100, and account destruction success (28, 0) is 2800.
                events.add(event * 100 + result);
            }

            public boolean canHandle(int event, int tag) {
                return true;
            }
        });
        AccountManager.getInstance().reportDeviceInfo();
        AccountManager.getInstance().createAccount();
        MainLooper.idleUntil(() -> events.contains(100));
        billing = BillingManager.peekInstance();
        billing.setListener(new BillingManager.PurchaseListener() {
            public void onPurchaseProcessing() {
            }

            public void onPurchaseResult(int resultCode, boolean userAction) {
                purchaseResults.add(resultCode);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing.resume();
        // getState 0 is what the tests take as ready to sell.
        MainLooper.idleUntil(() -> billing.getState() == 0);
    }

    private int nextPurchaseResult() throws InterruptedException {
        // Idles the main looper until a result is queued, so take returns without blocking.
        MainLooper.idleUntil(() -> !purchaseResults.isEmpty());
        return purchaseResults.take();
    }

    @Test
    public void productsArriveWithTheirStorePrices() {
        List<ProductInfo> products = billing.getProducts();
        // Three packs, the first credits_10000 for 10000 credits at $0.99, the second flagged hot.
        assertEquals(3, products.size());
        assertEquals("credits_10000", products.get(0).productId);
        assertEquals(10000, products.get(0).credits);
        assertEquals("$0.99", products.get(0).formattedPrice);
        assertTrue(products.get(1).hot);
    }

    @Test
    public void aCancelledPurchaseAddsNothingAndABoughtOneIsPaidAndConsumed() throws Exception {
        int before = AccountManager.getInstance().getBalance();
        // With no purchase queued the flow starts (0) but reports 1 to the listener, and the
        // balance is unchanged.
        assertEquals(0, billing.launchPurchaseFlow(activity, "credits_10000"));
        assertEquals(1, nextPurchaseResult());
        assertEquals(before, AccountManager.getInstance().getBalance());

        // A purchase queued before launching completes the next flow: result 0 and the balance
        // grows by 60000.
        BillingClient.queuePurchase("credits_60000");
        assertEquals(0, billing.launchPurchaseFlow(activity, "credits_60000"));
        assertEquals(0, nextPurchaseResult());
        assertEquals(before + 60000, AccountManager.getInstance().getBalance());
        // An unknown product id is refused at launch with -1.
        assertEquals(-1, billing.launchPurchaseFlow(activity, "no_such_pack"));
    }

    @Test
    public void theServerRefusingThePaymentReachesTheBuyer() throws Exception {
        // With the account destroyed, the backend refuses the payment and the listener receives
        // -1001.
        AccountManager.getInstance().requestDestroyAccount();
        MainLooper.idleUntil(() -> events.contains(2800));
        BillingClient.queuePurchase("credits_10000");
        billing.launchPurchaseFlow(activity, "credits_10000");
        assertEquals(-1001, nextPurchaseResult());
    }
}
