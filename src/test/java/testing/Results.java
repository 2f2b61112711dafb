package testing;

import android.os.Bundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.account.ResultCallback;

/** AccountManager's results as a listener of every event hears them. */
public final class Results implements ResultCallback {
    private final BlockingQueue<int[]> results = new LinkedBlockingQueue<>();

    /**
     * Called on whatever thread delivers the reply. The blocking queue makes that safe.
     */
    public void onResult(int event, int result, Bundle data) {
        results.add(new int[] {event, result});
    }

    public boolean canHandle(int event, int tag) {
        // Accepts every event; next() picks the one it waits for.
        return true;
    }

    /** The result code of the next reply to the event. */
    public int next(int event) throws InterruptedException {
        while (true) {
            // Each wait is 10 s from the last reply. A reply to another event is dropped, so a
            // later next() for it will not see it.
            int[] r = results.poll(10, TimeUnit.SECONDS);
            if (r == null) throw new AssertionError("no result for event " + event);
            if (r[0] == event) return r[1];
        }
    }
}
