/*
 * Tests the score tab and the buy-credits screen after a new account is made in setup. The score
 * tab is an android.app-style fragment added to a plain Activity with commitNow. The tests read
 * its package-visible fields pendingCredit, bonusCredit, clickable and adDialog directly.
 * openScoreTab fetches the spin values and the video data, waits out the remote config delay,
 * hosts the tab and loads the ads for the given places. waitFor uses a wall-clock deadline because
 * the spin animation runs in real time. The static test switches for MobileAds are reset after
 * each test.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ad.core.AdManager;
import ad.core.SlotTypes;
import app.account.AccountManager;
import app.billing.BillingManager;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;
import testing.Results;

/** The score tab (hosted in a plain activity) and the buy-credits screen of the started app, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScoreBuyTest {
    /**
     * Gathers the account results for each test, starting with account creation in setup.
     */
    private final Results results = new Results();
    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;

    @Before
    public void start() throws Exception {
        am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.addListener(results);
        am.createAccount();
        assertEquals(0, results.next(1));
    }

    @After
    public void stop() throws Exception {
        // The closed-early switch is static, so it is cleared to keep later video tests from
        // seeing it.
        MobileAds.setClosedEarly(false);
    }

    /** Waits up to 20 s of real time: the spin's reel runs on the wall clock. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The number of 100 ms looper steps depends on how fast the loop runs, since only the 20 s
        // of real time is fixed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            MainLooper.advance(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The score tab with the spin values (event 10) and the video's custom data (event 29) fetched, as the main screen does, and the place's ad loaded. */
    private ScoreFragment openScoreTab(String[] places) throws Exception {
        am.requestRandomCredit(0, false);
        assertEquals(0, results.next(10));
        am.requestVideoCredit();
        assertEquals(0, results.next(29));
        // The extra 200 ms goes beyond the fetch delay, so the remote config is in place before
        // the tab and the ads start.
        MainLooper.advance(FirebaseRemoteConfig.FETCH_DELAY_MS + 200);
        ScoreFragment tab = hostScoreTab();
        // Asks AdManager to load ads for the given places on the host, and waits below until any
        // of them is ready.
        AdManager.getInstance().showAds(tab.getActivity(), places, null);
        waitFor(() -> AdManager.getInstance().isAnyReady(places));
        return tab;
    }

    private static ScoreFragment hostScoreTab() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreFragment tab = new ScoreFragment();
        // commitNow attaches the fragment right away, so its views are inside the content frame
        // when this method returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        Activity host = hostScoreTab().getActivity();
        // The two arrays line up by index: entry i has to open screens[i].
        int[] entries = {R.id.check_in_container, R.id.set_phone_container, R.id.scoreCreditCotainer};
        Class<?>[] screens = {DailyCheckinActivity.class, SetPhoneActivity.class, BuyCreditsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            host.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop round sees only
            // the start made by its own click.
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSpinAddsItsCreditAndTheClickAdSetsTheNextBonus() throws Exception {
        ScoreFragment tab = openScoreTab(SlotTypes.CLICK_SLOTS);
        Activity host = tab.getActivity();
        int before = am.getBalance();
        int spins = am.getTodayCount();
        assertEquals(String.format(host.getString(R.string.my_credit_text), before), text(host, R.id.text_my_credit));

        host.findViewById(R.id.scrollNumberCotainer).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
        int credit = tab.pendingCredit;
        // A spin pays from 100 up to 299. For example, 100 before and 150 won makes the balance
        // 250.
        assertTrue(credit >= 100 && credit < 300);
        assertEquals(before + credit, am.getBalance());
        assertEquals(String.format(host.getString(R.string.my_credit_text), before + credit), text(host, R.id.text_my_credit));
        // A spin uses up one of today's spins, so the remaining count is getTodayCount minus 1.
        assertEquals(String.format(host.getString(R.string.remaining_rand_times), spins - 1), text(host, R.id.remaining_count));
        Dialog congratulation = ShadowDialog.getLatestDialog();
        assertEquals(String.format(host.getString(R.string.congratulation_desc), credit),
                ((TextView) congratulation.findViewById(R.id.text_congratulation_desc)).getText().toString());

        // Closing the congratulation dialog leads to the click ad, which sets a positive next
        // bonus and makes the tab clickable.
        congratulation.findViewById(R.id.text_congratulation_btn).performClick();
        waitFor(() -> tab.bonusCredit > 0);
        assertTrue(tab.clickable);
    }

    @Test
    public void aWatchedVideoIsCheckedByTheServerAndAddsItsCredit() throws Exception {
        ScoreFragment tab = openScoreTab(new String[] {"WatchVideoRewarded"});
        Activity host = tab.getActivity();
        int before = am.getBalance();
        int credit = am.getVideoCredit();
        assertEquals(String.format(host.getString(R.string.watch_video_credit), credit), text(host, R.id.watch_video_credit));

        host.findViewById(R.id.watch_video_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
        assertEquals(before + credit, am.getBalance());
        assertEquals(String.format(host.getString(R.string.my_credit_text), before + credit), text(host, R.id.text_my_credit));
        // The ad loading dialog is cleared once the reward has been paid.
        assertEquals(null, tab.adDialog);
    }

    @Test
    public void aVideoClosedBeforeItsEndEarnsNothing() throws Exception {
        ScoreFragment tab = openScoreTab(new String[] {"WatchVideoRewarded"});
        int before = am.getBalance();
        // The next rewarded video will report being closed before its end.
        MobileAds.setClosedEarly(true);

        tab.getActivity().findViewById(R.id.watch_video_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(tab.getString(R.string.video_ad_not_done), message(ShadowDialog.getLatestDialog()));
        // 3 s of looper time gives any late reward time to show up before the balance is checked.
        MainLooper.advance(3000);
        assertEquals(before, am.getBalance());
        assertEquals(null, tab.adDialog);
    }

    private BuyCreditsActivity openBuyScreen() throws Exception {
        BuyCreditsActivity buy = Robolectric.buildActivity(BuyCreditsActivity.class).setup().get();
        RecyclerView list = buy.findViewById(R.id.product_list);
        // Waits until products exist and the list has laid out at least one row for clicking.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return buy;
    }

    @Test
    public void theBuyScreenListsTheStoreProductsWithPrices() throws Exception {
        // The list is already loading (the screen was left before it came): the screen waits for it.
        BillingManager.peekInstance().resume();
        BuyCreditsActivity buy = openBuyScreen();
        RecyclerView list = buy.findViewById(R.id.product_list);
        // The three products; the first shows 10,000 credits at $0.99.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("10,000", ((TextView) list.getChildAt(0).findViewById(R.id.product_credits)).getText().toString());
        assertEquals("$0.99", ((TextView) list.getChildAt(0).findViewById(R.id.product_selling_price)).getText().toString());
        // The latest dialog, the loading dialog, has to be closed once the list arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buyingWithoutAnEmailAccountAsksToRegisterFirst() throws Exception {
        BuyCreditsActivity buy = openBuyScreen();
        RecyclerView list = buy.findViewById(R.id.product_list);
        // The account has no bound email, so buying is stopped by a prompt.
        list.getChildAt(0).findViewById(R.id.buy_now_btn).performClick();
        MainLooper.advance(100);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(buy.getString(R.string.buy_credits_need_email), message(prompt));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(buy).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen opens with the extra type set to 2.
        assertEquals(2, login.getIntExtra("type", 0));
    }

    @Test
    public void aPurchaseRaisesTheBalance() throws Exception {
        // Binds an email first, request 2, so buying goes ahead without the prompt.
        am.bindEmail("buyer@example.org", "secret");
        assertEquals(0, results.next(2));
        BuyCreditsActivity buy = openBuyScreen();
        int before = am.getBalance();
        // Sets up the billing client so the next purchase flow finishes with the credits_10000
        // product.
        BillingClient.queuePurchase("credits_10000");

        RecyclerView list = buy.findViewById(R.id.product_list);
        list.getChildAt(0).findViewById(R.id.buy_now_btn).performClick();
        // Waits for both the raised balance and the success dialog, since they may arrive in
        // either order.
        waitFor(() -> am.getBalance() == before + 10000 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(buy.getString(R.string.purchase_success), message(ShadowDialog.getLatestDialog()));
        assertEquals(String.format(buy.getString(R.string.my_credit_text), before + 10000), text(buy, R.id.text_my_credit));
    }
}
