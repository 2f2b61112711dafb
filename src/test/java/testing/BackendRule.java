package testing;

import org.junit.rules.ExternalResource;

import app.account.AccountManager;
import backend.BackendServer;

/**
 * The backend stand-in for one test of the started app: started before the test; after it, stopped
 * and the app's singletons cleared.
 */
public final class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // The port is fixed, so only one server can run at a time, and after() must free it before
        // the next test.
        server = BackendServer.start(BackendServer.PORT);
    }

    @Override
    protected void after() {
        // Stopped first, so a failure while clearing still frees the port.
        server.stop();
        try {
            AppSingletons.clear();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so the failure is wrapped.
            throw new AssertionError(e);
        }
    }

    /** A new account, asked for as the app's first start does. */
    public AccountManager newAccount() throws InterruptedException {
        AccountManager am = AccountManager.getInstance();
        am.reportDeviceInfo();
        am.createAccount();
        MainLooper.idleUntil(() -> !am.getUid().isEmpty());
        return am;
    }
}
