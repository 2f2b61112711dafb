/*
 * Exercises MainActivity's navigation drawer and header against the backend rule's server, calling
 * AccountManager directly where the login screen would. Helpers start the activity and wait for
 * its account, pick a drawer item and return the alert it shows, and press buttons while idling
 * the main looper so the resulting requests and view updates run. The tests cover binding an
 * email, switching accounts by logout and login, setting an inviter, an inviter from the install
 * referrer, a token the server does not know, and deleting an account that still holds credit.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account.AccountManager;
import app.account.CallTipPreferences;
import backend.BackendServer;
import net.whatscall.freecall.R;
import testing.BackendRule;

/** The account entries of MainActivity's drawer and its header, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;

    @Before
    public void startServer() throws Exception {
        am = AccountManager.getInstance();
        am.reportDeviceInfo();
    }

    /** Idles the main looper by the given step until the condition holds. */
    private static void await(Duration step, BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds. With the default 20 ms step that is 6 s of looper time and at
        // least 6 s of sleep before the final assertion fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        await(Duration.ofMillis(20), done);
    }

    /** A new account on the server, bound to o@example.org; the app forgets it and returns its uid. */
    private String otherAccount() throws InterruptedException {
        // The bound email lets a test log back in to this account later. reset then clears it from
        // the app, while the server keeps the account for login or for use as an inviter.
        am.createAccount();
        await(() -> !am.getUid().isEmpty());
        am.bindEmail("o@example.org", "secret6");
        await(() -> !am.getEmail().isEmpty());
        String uid = am.getUid();
        am.reset();
        return uid;
    }

    private MainActivity start() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the first started activity off the queue means later getNextStartedActivity calls
        // see only intents caused by the test.
        shadowOf(a).getNextStartedActivity(); // the splash
        // The activity is ready for the tests once the account manager holds a uid.
        await(() -> !am.getUid().isEmpty());
        return a;
    }

    private static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
    }

    private static TextView header(MainActivity a, int id) {
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(id);
    }

    private static AlertDialog select(MainActivity a, int item) {
        // Reset before each selection so that latestAlert sees only dialogs opened by this item.
        ShadowDialog.reset();
        a.onNavigationItemSelected(menu(a).findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return latestAlert();
    }

    /** The last AlertDialog shown since ShadowDialog.reset (the score tab's reward dialogs are none). */
    private static AlertDialog latestAlert() {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each match overwrites the previous one, so the last AlertDialog shown wins, and
            // other dialog kinds are skipped.
            if (d instanceof AlertDialog) found = (AlertDialog) d;
        }
        return found;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerShowsTheBoundEmailAndLogoutThenLoginSwitchAccounts() throws Exception {
        MainActivity a = start();
        String first = am.getUid();
        header(a, R.id.login).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        am.bindEmail("d@example.org", "secret6"); // what LoginActivity's register does
        await(() -> !am.getEmail().isEmpty());
        // A result of type 2 is answered with the bind toast, and the header then shows the email
        // and hides the login entry.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra("type", 2));
        assertEquals("Bind email success!", ShadowToast.getTextOfLatestToast());
        assertEquals("d@example.org", header(a, R.id.email).getText().toString());
        assertEquals(View.GONE, header(a, R.id.login).getVisibility());

        press(select(a, R.id.navigation_logout), DialogInterface.BUTTON_POSITIVE);
        // Logout leads to a new account with a different uid, and the login entry shows again.
        await(() -> !am.getUid().isEmpty() && !am.getUid().equals(first));
        assertEquals(View.VISIBLE, header(a, R.id.login).getVisibility());
        assertTrue(header(a, R.id.uid).getText().toString().endsWith(am.getUid()));

        am.login("d@example.org", "secret6"); // what LoginActivity's login does
        await(() -> am.getUid().equals(first));
        // A result of type 1 refreshes the header to the first uid, with the email and the logout
        // item visible.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra("type", 1));
        assertTrue(header(a, R.id.uid).getText().toString().endsWith(first));
        assertEquals(View.VISIBLE, header(a, R.id.email).getVisibility());
        assertTrue(menu(a).findItem(R.id.navigation_logout).isVisible());

        // Settings opens SettingActivity, and privacy opens the privacy_url string as the intent's
        // data.
        select(a, R.id.navigation_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        select(a, R.id.navigation_privacy);
        assertEquals(a.getString(R.string.privacy_url), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void inviterIsSetFromTheDrawerAfterTheServerRefusesAWrongOne() throws Exception {
        String inviter = otherAccount();
        MainActivity a = start();
        int balance = am.getBalance();
        assertTrue(menu(a).findItem(R.id.navigation_set_invitation_code).isVisible());
        // Tries, in order, an unknown uid, the user's own uid and the other account. Each must
        // produce its own toast before the next try starts.
        String[] tries = {"1234567", am.getUid(), inviter};
        String[] answers = {a.getString(R.string.invalid_user_id),
                a.getString(R.string.set_inviter_error_inviter_conflict), a.getString(R.string.set_inviter_succ)};
        for (int i = 0; i < tries.length; i++) {
            AlertDialog d = select(a, R.id.navigation_set_invitation_code);
            ((EditText) d.findViewById(R.id.editTextInviterUserID)).setText(tries[i]);
            press(d, DialogInterface.BUTTON_POSITIVE);
            String answer = answers[i];
            // The toast comes after the server answers, so the test waits for its text to match.
            await(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After success the drawer item's title names the inviter.
        assertEquals(a.getString(R.string.navigation_item_your_inviter, inviter),
                menu(a).findItem(R.id.navigation_set_invitation_code).getTitle().toString());

        // Both accounts get the invite credit.
        am.requestCredit();
        // Both checks use the invitee's balance from before the invite plus 5000, first for the
        // invitee and then after logging in to the inviter's account.
        await(() -> am.getBalance() == balance + 5000);
        am.login("o@example.org", "secret6");
        await(() -> am.getUid().equals(inviter) && am.getBalance() == balance + 5000);
    }

    @Test
    public void installReferrerInviterReachesTheServerAtTheNextStart() throws Exception {
        String inviter = otherAccount();
        am.createAccount();
        await(() -> !am.getUid().isEmpty());
        // The inviter is stored locally before the start. The start sends it, the stored uid is
        // then cleared, and the account reports that inviter.
        CallTipPreferences.getInstance().setInviteUid(inviter);
        start();
        // One-second steps give the start-up requests up to 300 s of looper time.
        await(Duration.ofSeconds(1), () -> CallTipPreferences.getInstance().getInviteUid().isEmpty());
        assertEquals(inviter, am.getInviterUserId());
    }

    @Test
    public void anUnknownTokenLogsInAnewAndDeleteAsksAgainForALargeBalance() throws Exception {
        am.createAccount();
        await(() -> !am.getUid().isEmpty());
        String old = am.getUid();
        // A new server on the same port has no accounts, so the stored token is unknown at the
        // next start.
        backend.server.stop();
        backend.server = BackendServer.start(BackendServer.PORT); // knows no account
        ShadowDialog.reset();
        MainActivity a = start();
        await(() -> latestAlert() != null);
        // The app shows tip_token_invalid, and confirming it leads to a new account with a new
        // uid.
        assertEquals(a.getString(R.string.tip_token_invalid), message(latestAlert()));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        await(() -> !am.getUid().isEmpty() && !am.getUid().equals(old));
        // Lets the start-up requests of the screen (relogin, credit refresh) settle first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // Two additions bring the balance above 2000, and in that state delete asks again, showing
        // the balance.
        am.requestAddCredit(6, 999);
        await(() -> am.getBalance() > 1000); // one at a time, so that no late answer lowers the balance
        am.requestAddCredit(6, 999);
        await(() -> am.getBalance() > 2000);
        int balance = am.getBalance();
        // The first confirmation leads to delete_have_credit with the current balance. The
        // negative button cancels there and the account stays.
        AlertDialog first = select(a, R.id.navigation_delete);
        press(first, DialogInterface.BUTTON_POSITIVE);
        await(() -> latestAlert() != first);
        assertEquals(a.getString(R.string.delete_have_credit, balance), message(latestAlert()));
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);

        // This time the credit warning is confirmed too. The reset before that press lets
        // latestAlert find only the success message.
        AlertDialog second = select(a, R.id.navigation_delete);
        press(second, DialogInterface.BUTTON_POSITIVE);
        await(() -> latestAlert() != second);
        AlertDialog confirm = latestAlert();
        ShadowDialog.reset();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        await(() -> latestAlert() != null);
        assertEquals(a.getString(R.string.delete_account_succ), message(latestAlert()));
        // After deletion the account manager holds no uid.
        assertTrue(am.getUid().isEmpty());
    }
}
