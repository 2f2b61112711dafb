/*
 * Opens LoginActivity as the drawer header does, with type 2, which shows the email-binding form
 * first. Each test starts from a freshly created account; submit fills a form's fields and clicks
 * its button, and waitFor polls until the server's answer has been handled. The register test
 * binds an email to the current account. The login test binds one, switches to a new account, and
 * logs back into the first.
 */
package me.freecall.callindia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.account.AccountManager;
import net.whatscall.freecall.R;
import testing.BackendRule;

/** Email login and register as the drawer header opens them (type 2), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;

    @Before
    public void start() throws Exception {
        am = AccountManager.getInstance();
        am.reportDeviceInfo();
        newAccount();
    }

    /** Idles the main looper until the condition holds; the server's answers come on OkHttp's threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 5 s of wall-clock time, sleeping 20 ms between checks, because the answers
        // arrive on other threads before reaching the main looper; past the deadline it throws
        // AssertionError.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void newAccount() throws InterruptedException {
        // reset clears the stored account, so createAccount makes a new one with a new uid.
        am.reset();
        am.createAccount();
        waitFor(() -> !am.getUid().isEmpty());
    }

    private static LoginActivity openFromHeader() {
        // Type 2 opens the email-binding form, as the title check shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 2);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling lets the form's fragment attach before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void submit(Activity a, int button, String... fields) {
        // The login form has email and password; the bind form adds a confirmation, so fields must
        // hold two or three values in that order.
        int[] ids = button == R.id.login_confirm ? new int[] {R.id.login_email, R.id.login_password}
                : new int[] {R.id.bind_email, R.id.bind_email_password, R.id.bind_email_password_confirm};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(fields[i]);
        }
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerChecksItsFieldsThenBindsTheEmail() throws Exception {
        LoginActivity a = openFromHeader();
        assertEquals(a.getString(R.string.fragment_bindemail_toolbar), a.titleText.getText().toString());

        // The checks run in order (email, then length, then match), and each toast names the first
        // rule that fails.
        submit(a, R.id.bind_email_confirm, "", "", "");
        assertEquals("The email is invalide.", ShadowToast.getTextOfLatestToast());
        submit(a, R.id.bind_email_confirm, "a@example.org", "12345", "12345");
        // Five characters is one short of the six required.
        assertEquals("The password length should not less 6.", ShadowToast.getTextOfLatestToast());
        submit(a, R.id.bind_email_confirm, "a@example.org", "secret6", "secret7");
        assertEquals("The password not equal confirm password.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        submit(a, R.id.bind_email_confirm, "a@example.org", "secret6", "secret6");
        waitFor(a::isFinishing);
        // Success returns RESULT_CANCELED with type 2 in the intent, and the bound email is stored
        // on the account.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("type", 0));
        assertEquals("a@example.org", am.getEmail());
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsIntoTheBoundAccount() throws Exception {
        String uid = am.getUid();
        // Binding an email to the first account gives the login below an account to find.
        am.bindEmail("b@example.org", "secret6");
        waitFor(() -> !am.getEmail().isEmpty());
        newAccount();
        // The new account has a different uid, so logging in must switch back.
        assertNotEquals(uid, am.getUid());

        LoginActivity a = openFromHeader();
        // The link swaps the bind form for the login form.
        a.findViewById(R.id.link_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.fragment_login_toolbar), a.titleText.getText().toString());

        // An address without an @ is refused before any request is sent.
        submit(a, R.id.login_confirm, "b.example.org", "secret6");
        assertEquals("The email is invalide.", ShadowToast.getTextOfLatestToast());
        submit(a, R.id.login_confirm, "b@example.org", "wrong66");
        // A wrong password is refused by the server, so the toast arrives later and the screen
        // stays open.
        waitFor(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        submit(a, R.id.login_confirm, "b@example.org", "secret6");
        waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("type", 0));
        // Logging in restores the first account's uid and its email.
        assertEquals(uid, am.getUid());
        assertEquals("b@example.org", am.getEmail());
    }
}
