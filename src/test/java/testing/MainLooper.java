package testing;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloudconfig.RemoteConfigManager;

/** Waits for work that ends on the main looper (server replies come on OkHttp's threads). */
public final class MainLooper {
    public static final Duration HALF_SECOND = Duration.ofMillis(500);

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s of real time. idle() runs only the tasks that are due and never
        // moves the clock. The sleep lets replies from other threads post.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on by the step until the condition holds, at most 200 steps. */
    public static void idleUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        // At most 200 steps. With a 500 ms step, that is up to 100 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Moves the main looper on, letting the config worker and the server's replies come in. */
    public static void advance(long ms) throws InterruptedException {
        // Time moves in 100 ms steps, rounded up: advance(150) moves it 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            CountDownLatch done = new CountDownLatch(1);
            // Waits up to 5 s for the config worker to run a marker task. A worker that does not
            // run it only delays the loop, since await's result is ignored.
            RemoteConfigManager.execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
    }
}
