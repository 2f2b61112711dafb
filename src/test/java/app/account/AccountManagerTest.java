/*
 * Runs AccountManager against the backend that BackendRule serves, creating accounts and checking
 * what reaches a listener and CallSettings. startApp clears the CallSettings and AccountManager
 * singletons so each test begins with no stored user, and the listener puts every result, as
 * event, result code and Bundle, on a queue. await takes from that queue until the wanted event
 * shows up, so each test reads results in the order it asks for them.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.freecall.callindia.CallIndiaApplication;
import testing.BackendRule;

/** AccountManager as the app calls it, against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManagerTest {

    /**
     * Filled on whatever thread delivers results; the blocking queue lets the test thread wait on
     * it.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    @Rule
    public final BackendRule backend = new BackendRule();
    private AccountManager am;

    @Before
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallIndiaApplication.appContext = app;
        // Nulling the static instances before create and obtain makes both build anew, so a test
        // does not start with an account made by an earlier one.
        CallSettings.instance = null;
        CallSettings.create(app);
        AccountManager.instance = null;
        am = AccountManager.obtain(app);
        am.loadSettings();
        am.reportDeviceInfo();
        am.addListener(new ResultCallback() {
            public void onResult(int event, int result, Bundle data) {
                results.add(new Object[] {event, result, data});
            }

            // Accepting every event and tag means this listener receives all results.
            public boolean canHandle(int event, int tag) {
                return true;
            }
        });
    }

    /** Waits for the result of one event; the stats reports (event 14) that every call sends are skipped. */
    private Object[] await(int event) throws InterruptedException {
        while (true) {
            // Each poll waits up to 10 s. Results for other events are dropped, so a result that
            // was skipped while awaiting another event cannot be awaited later.
            Object[] r = results.poll(10, TimeUnit.SECONDS);
            if (r == null) throw new AssertionError("no result for event " + event);
            if ((Integer) r[0] == event) return r;
        }
    }

    private String newAccount() throws InterruptedException {
        am.createAccount();
        assertEquals(0, await(1)[1]);
        return am.getUid();
    }

    @Test
    public void newAccountIsStored() throws Exception {
        String uid = newAccount();
        assertEquals(8, uid.length());
        assertFalse(CallSettings.getInstance().getToken().isEmpty());
        assertEquals(100, am.getBalance());
        CallSettings cs = CallSettings.getInstance();
        assertEquals(uid, cs.getUserId());
        assertFalse(am.getSipUsername().isEmpty());
        assertEquals(am.getSipUsername(), cs.getSipUser());
        assertEquals(am.getSipPassword(), cs.getSipPassword());
    }

    @Test
    public void emailLoginNeedsTheRightPassword() throws Exception {
        String uid = newAccount();
        am.bindEmail("a@example.org", "secret");
        assertEquals(0, await(2)[1]);
        // After reset no user is loaded, so login has to find the account by email and password
        // alone.
        am.reset();

        am.login("a@example.org", "guess");
        // A wrong password gives result 2 with a message, and no uid is kept.
        Object[] wrong = await(3);
        assertEquals(2, wrong[1]);
        assertEquals("wrong email or password", ((Bundle) wrong[2]).getString("message"));
        assertEquals("", am.getUid());

        am.login("a@example.org", "secret");
        assertEquals(0, await(3)[1]);
        assertEquals(uid, am.getUid());
        assertEquals("a@example.org", CallSettings.getInstance().getEmail());
    }

    @Test
    public void creditIsAddedAndFetched() throws Exception {
        newAccount();
        am.requestAddCredit(6, 50);
        Object[] added = await(7);
        assertEquals(0, added[1]);
        assertEquals(6, ((Bundle) added[2]).getInt("event_type"));
        // 100 starting credit + 50 added = 150.
        assertEquals(150, am.getBalance());

        // Zeroing and reloading the stored balance shows that the 150 at the next check comes from
        // requestCredit and not from the local copy.
        CallSettings.getInstance().setBalance(0).commit();
        am.loadSettings();
        am.requestCredit();
        assertEquals(0, await(6)[1]);
        assertEquals(150, am.getBalance());
    }

    @Test
    public void signInPaysOnceADay() throws Exception {
        newAccount();
        am.requestSignCredit();
        Object[] first = await(8);
        assertEquals(0, first[1]);
        assertEquals(10, ((Bundle) first[2]).getInt("sign_credit"));
        // 100 + 10 sign-in credit = 110; a second sign-in straight after gets a non-zero result
        // and leaves the balance alone.
        assertEquals(110, am.getBalance());
        assertEquals(1, CallSettings.getInstance().getCheckCount());

        am.requestSignCredit();
        assertNotEquals(0, await(8)[1]);
        assertEquals(110, am.getBalance());
    }

    @Test
    public void invalidTokenReachesTheListenerAsError5() throws Exception {
        newAccount();
        // Once the account is destroyed its token is refused, with result 5 for the random credit
        // request and -2 for the credit query.
        am.requestDestroyAccount();
        assertEquals(0, await(28)[1]);
        am.requestRandomCredit(0, false);
        assertEquals(5, await(10)[1]);
        am.requestCredit();
        assertEquals(-2, await(6)[1]);
    }

    @Test
    public void serverDownReachesTheListenerAsMinus1() throws Exception {
        // With the server stopped, both requests report -1, no uid is kept, and isBusy is false
        // again afterwards.
        backend.server.stop();
        am.createAccount();
        assertEquals(-1, await(1)[1]);
        assertTrue(am.getUid().isEmpty());
        am.requestVideoCredit();
        assertEquals(-1, await(29)[1]);
        assertFalse(am.isBusy());
    }
}
