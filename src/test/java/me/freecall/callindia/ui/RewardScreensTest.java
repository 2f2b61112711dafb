/*
 * Tests the invite, daily check-in and recommended-apps screens against the backend rule and the
 * ad library's test switches. Each test takes the AccountManager singleton, reports device info
 * and adds a Results listener. A call to results.next(n) is expected to give 0 for the request
 * just made, where n names the request: 1 is account creation, 2 binds an email, 3 logs in, 9
 * sends an invite and 22 fetches the install config. Time moves through MainLooper.advance, either
 * inside waitFor or in fixed steps. The no-fill switch is set by one test and reset after every
 * test.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ad.core.AdManager;
import ad.core.SlotTypes;
import app.account.AccountManager;
import app.account.CallSettings;
import data.CheckinState;
import net.whatscall.freecall.R;
import testing.BackendRule;
import testing.MainLooper;
import testing.Results;

/** The invite, daily check-in and recommended-apps screens of the started app, against the backend and ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreensTest {
    /**
     * Listener that gathers the account results for this test instance and is read in request
     * order.
     */
    private final Results results = new Results();
    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;

    @Before
    public void startServer() throws Exception {
        am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.addListener(results);
    }

    @After
    public void stop() throws Exception {
        // setNoFill is a static switch, so it is cleared after each test to keep the no-fill state
        // from reaching later tests.
        MobileAds.setNoFill("admob-unit/SlotInter", false);
    }

    /**
     * 100 rounds of 100 ms gives up to 10 s of looper time before the final assert fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            MainLooper.advance(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Creates a fresh account, waits for request 1 to succeed and returns its uid.
     */
    private String newAccount() throws InterruptedException {
        am.createAccount();
        assertEquals(0, results.next(1));
        return am.getUid();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapItem(ListView list, int position) {
        // Builds a new row view for the position and passes the position as both the position and
        // the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The first account binds an email and becomes the inviter. A second account then sends an
     * invite naming the first uid. Logging back into the first account lets the screen show one
     * invited friend and 5000 credits.
     */
    @Test
    public void inviteShowsCountsAndSharesTheUserId() throws Exception {
        String uid = newAccount();
        am.bindEmail("a@example.org", "secret");
        assertEquals(0, results.next(2));
        // Clears the local account, so the following createAccount makes a second, separate uid.
        am.reset();
        newAccount();
        am.requestInvite(uid, 0);
        assertEquals(0, results.next(9));
        am.reset();
        am.login("a@example.org", "secret");
        assertEquals(0, results.next(3));

        Application app = RuntimeEnvironment.getApplication();
        // Registers a WhatsApp activity for plain-text ACTION_SEND, so tapping row 0 resolves to
        // that component. Messenger gets no such entry, so row 1 only shows a toast.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsApp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsApp);

        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The counts come in asynchronously, so the test polls until the invited count shows up.
        waitFor(() -> text(activity, R.id.invite_count).equals("Friends invited: 1"));
        assertEquals("Credits earned: 5000", text(activity, R.id.invite_credit));

        ListView list = activity.findViewById(R.id.invite_list);
        // Three rows: WhatsApp, Messenger and copy to clipboard.
        assertEquals(3, list.getCount());
        tapItem(list, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), share.getComponent());
        // The shared text has to carry the inviter's uid.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(uid));

        // Messenger is not installed: nothing is started.
        tapItem(list, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You don't install Facebook Messenger", ShadowToast.getTextOfLatestToast());

        tapItem(list, 2);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Row 2 puts the same uid-bearing text on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(uid));
    }

    /**
     * The first tap has no interstitial, so it is refused and starts a load. The second tap pays
     * 10 credits, taking a new account from 100 to 110. The button then turns off, and the check
     * count becomes 1.
     */
    @Test
    public void checkInWaitsForAnAdPaysTheDayAndOnlyOnce() throws Exception {
        newAccount();
        // Moves past the remote config fetch delay before the screen opens, so the ad places are
        // known.
        MainLooper.advance(FirebaseRemoteConfig.FETCH_DELAY_MS);
        DailyCheckinActivity activity = Robolectric.buildActivity(DailyCheckinActivity.class).setup().get();
        Button button = activity.findViewById(R.id.daily_checkin_btn);

        // No interstitial is loaded yet: refused, and one is asked for.
        button.performClick();
        assertEquals(activity.getString(R.string.checkin_error_no_ad), ShadowToast.getTextOfLatestToast());
        // The refused tap has asked for an interstitial, and the test waits until one is loaded.
        waitFor(() -> AdManager.getInstance().isAnyReady(SlotTypes.interstitialSlots));

        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CongratulationDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations! You got 10 credits.",
                ((TextView) dialog.findViewById(R.id.text_congratulation_desc)).getText().toString());
        assertEquals(110, am.getBalance());
        assertEquals(1, CallSettings.getInstance().getCheckCount());
        assertFalse(button.isEnabled());

        // Closing the dialog shows the interstitial, reported under "checkin".
        dialog.findViewById(R.id.text_congratulation_btn).performClick();
        // Searches the recorded reports for a JSON object whose user_id field equals "checkin".
        waitFor(() -> backend.server.reports.stream().anyMatch(
                r -> r.has("user_id") && r.get("user_id").getAsString().equals("checkin")));

        // The same day the screen opens with the check-in refused.
        DailyCheckinActivity again = Robolectric.buildActivity(DailyCheckinActivity.class).setup().get();
        // A new screen on the same day reads the saved check-in and starts with the button off.
        assertFalse(((Button) again.findViewById(R.id.daily_checkin_btn)).isEnabled());
    }

    /**
     * Yesterday's local day is only 23 hours long here, so an elapsed-time gap cut into 24-hour
     * days would round down to 0. The test requires a gap of exactly 1 day.
     */
    @Test
    public void yesterdaysCheckInLeavesTodayOpenAfterTheClocksGoForward() {
        TimeZone zone = TimeZone.getDefault();
        // Today is read in UTC because the transition rules below use UTC_TIME with these month
        // and day values.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Cloned so that moving yesterday back one day leaves today unchanged.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // UTC-1, with summer time from today's midnight UTC: yesterday had 23 hours.
        TimeZone.setDefault(new SimpleTimeZone(-3600000, "Test",
                today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, SimpleTimeZone.UTC_TIME,
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE), 0, 0, SimpleTimeZone.UTC_TIME, 3600000));
        // TimeZone.setDefault changes the whole JVM, so the finally block restores the saved zone
        // even when the assert fails.
        try {
            CallSettings.getInstance().setCheckDate(yesterday).commit();
            assertEquals(1, CheckinState.getGapDayFromLastCheckIn());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * With no fill, the first tap starts a load that fails within LOAD_DELAY_MS plus 500 ms. The
     * second tap must then be refused as well, with the balance still 100, the count still 0 and
     * the button still on.
     */
    @Test
    public void checkInIsRefusedWhileNoAdFills() throws Exception {
        MobileAds.setNoFill("admob-unit/SlotInter", true);
        newAccount();
        MainLooper.advance(FirebaseRemoteConfig.FETCH_DELAY_MS);
        DailyCheckinActivity activity = Robolectric.buildActivity(DailyCheckinActivity.class).setup().get();
        Button button = activity.findViewById(R.id.daily_checkin_btn);

        button.performClick();
        MainLooper.advance(MobileAds.LOAD_DELAY_MS + 500);
        // Clears the earlier toast, so the check below can only match the toast from the second
        // tap.
        ShadowToast.reset();
        button.performClick();
        assertEquals(activity.getString(R.string.checkin_error_no_ad), ShadowToast.getTextOfLatestToast());
        // Gives any late credit time to appear before the balance is checked.
        MainLooper.advance(500);
        assertEquals(100, am.getBalance());
        assertEquals(0, CallSettings.getInstance().getCheckCount());
        assertTrue(button.isEnabled());
    }

    /**
     * Fetches the install config, request 22, and expects two apps. Tapping the first opens its
     * market page with ACTION_VIEW.
     */
    @Test
    public void recommendedAppsAreListedAndOpenTheirStorePage() throws Exception {
        am.requestInstallConfig();
        assertEquals(0, results.next(22));

        InstallRecommandActivity activity = Robolectric.buildActivity(InstallRecommandActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.install_list);
        // Runs the pending layout pass, so the RecyclerView has row views to count and tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        TextView name = list.getChildAt(0).findViewById(R.id.install_app_name);
        assertEquals("Notes", name.getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=org.example.notes", open.getDataString());

        // A tap while the list waits for its next layout has no position and is ignored.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        // The ignored tap leaves the queue of started activities empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
